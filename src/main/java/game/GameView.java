/*
 * Runs the screens of a level as one singleton driven by a byte state: setState does each state's
 * one-time entry work, update advances the active state each frame, and paint draws it, while
 * GameView2's pause menu takes over both. A level is built in twenty 5-percent steps, by
 * updateLoading for a new level or updateResume for reopening the same one, and startLevelSession
 * then sets up the Camera, places the player and starts a fade-in through state 16. During play,
 * scripted Command objects are started once by applyCommand and then polled with checkCommand
 * until it returns true; several commands share the intVars script variables and the camera. The
 * class also keeps the two sound players, the continue and sub-stage counters, the hint flags and
 * the save records, and reads and writes them through data streams in a fixed field order.
 */
package game;

import engine.input.Keys;
import engine.map.MapBuffer;
import engine.map.MapLoader;
import engine.core.Rect;
import engine.map.Shaker;
import engine.map.Tile;
import engine.text.Palette;
import engine.gfx.Sprite;
import engine.core.ResourcePack;
import engine.ui.EdgeEffect;
import engine.ui.Fixed;
import engine.gfx.Draw;
import engine.core.Input;
import engine.core.Resource;
import engine.ui.Scale;
import engine.gfx.Screen;
import engine.ui.SoundPlayer;
import engine.core.SpriteData;
import engine.gfx.FrameStrip;
import engine.core.Utils;

import game.screen.MenuButton;
import game.logic.Command;
import game.screen.ScrollBar;
import game.display.transition.Transition;
import game.objects.Door;
import game.entity.SavePoint;
import game.record.Notices;
import game.record.Registry;
import game.record.Tasks;
import game.shop.MenuScreen;
import game.shop.ShopView;
import game.scene.Actor;
import game.world.Boss;
import game.world.Camera;
import game.world.Effect;
import game.world.Enemy;
import game.world.Loot;
import game.scene.PlayScreen;
import game.scene.PlayerData;
import game.world.Projectiles;
import game.world.Prop;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameView {
    /**
     * Created on the first getInstance call; the constructor is private, so every caller shares
     * this one object and its state.
     */
    private static GameView instance;
    /**
     * Screen state that the switches in setState, update and paint select on. 2 and 3 both play
     * the world, 3 hides the HUD in paintOverlay, and 3 never counts as an active battle. 16 runs
     * a transition, and 20 rebuilds the level that is already loaded.
     */
    private byte state;
    /**
     * Created with true and run on its own thread by soundStartup; stays null when
     * Config.musicEnabled is false, which is why every sound helper checks it for null first.
     */
    private static SoundPlayer soundMain;
    /**
     * The second player, created with false and on its own thread. setSoundVolume gives it 20 more
     * volume than the main player.
     */
    private static SoundPlayer soundBackground;
    /**
     * MiniMap drawn into buttonArea, with one marker for the player and one for each enemy.
     * initButtonBar creates a new one each time initView runs.
     */
    private MiniMap buttonBar;
    /**
     * A 48 by 48 area near the top right. layoutButtons moves it every frame according to the
     * player's position scaled by the minimap.
     */
    private Rect buttonArea;
    /**
     * Minimap colours: normalColor paints the map, highlightColor the player marker and
     * shadowColor the enemy markers.
     */
    private int normalColor = 16052433;
    private int highlightColor = 16773191;
    private int hintColor = 16725116;
    private int shadowColor = 13718025;
    /**
     * 1 lets updateBattleInput update the player and enemies. 2 waits until Intermission is
     * finished and then goes back to 1. startLevelSession sets it to 1.
     */
    private byte playState;
    /**
     * Value playState had before the last setPlayState call.
     */
    private byte prevPlayState;
    /**
     * Step counter for both loading schedules. It goes from 0 to 100 in steps of 5, selects the
     * work done in each step, and is shown as the percentage by paintLoading.
     */
    public byte loadPercent;
    /**
     * Image at the centre of the state 6 dialog; loaded together with the buttons in
     * loadMenuImages.
     */
    private Image pauseImage;
    public MenuButton pauseButton;
    public MenuButton bagButton;
    /**
     * Image of the pause button and the two-frame strip of the bag button. Both are read from /r12
     * only while menuImagesLoaded is false and are dropped by releaseImages.
     */
    private Image pauseButtonImage;
    private FrameStrip bagButtonFrames;
    private boolean menuImagesLoaded;
    /**
     * Set by readShakeState from the level data. When the camera does not follow the player,
     * startLevelSession uses savedX, savedY and savedWidth to find an actor, passes savedHeight to
     * its loadLevel, and makes the camera follow it.
     */
    private boolean hasSavedTimer;
    private short savedX;
    private short savedY;
    private short savedWidth;
    private short savedHeight;
    /**
     * Four optional resource names from the level data, each null when the data marks it as
     * absent. Three name extra files loaded into GameView2 slots, and savedSpriteName names the
     * level map data for levelMapView.
     */
    private String savedTrackName;
    private String savedSongName;
    private String savedMusicName;
    private String savedSpriteName;
    /**
     * Created again on every readSavedSprite call and set to null by releaseSavedAudio.
     * updateWorldState and paintOverlay call it without a null check, so it must exist while the
     * world runs.
     */
    public LevelMapView levelMapView;
    /**
     * Names of the tile image and the tile data inside /r5, read by readHeader and loaded at
     * loading step 25.
     */
    public String mapImageName;
    public String mapFileName;
    /**
     * Tile row range that drawMap buffers. Both negative means no buffer; both 0 is rewritten to
     * the full map height.
     */
    private short mapStart;
    private short mapEnd;
    /**
     * Tile image cut into 16 by 16 frames, plus the first tile layer; kept through resetBattle so
     * that updateResume can reuse them.
     */
    private FrameStrip mapImage;
    private Tile[][] mapTiles;
    public MapView mapView;
    /**
     * Off-screen buffer created by drawMap. It is screen-wide and as tall as the buffered rows,
     * but no taller than the screen.
     */
    private MapBuffer mapRegion;
    /**
     * One rectangle shared by mapView, the Camera, the shaker, the fog height and the clip of
     * paintWorld. resetMapView resets it, and fitViewport shrinks it on screen models 12 and 13.
     */
    private Rect viewport;
    /**
     * The same shaker is handed to every new Camera and to applyShake, so a shake started here
     * moves the camera's view.
     */
    private Shaker shaker = new Shaker();
    /**
     * Read by readFog. The fog is created only when both are true.
     */
    private boolean hasFog;
    private boolean fogFlag;
    /**
     * Fog painted first inside the viewport clip; cleared on every reset.
     */
    private Fog fogEffect;
    /**
     * Camera created anew in each startLevelSession. The camera commands (14, 15, 16, 19) pan it
     * or change the actor it follows, and updateWorldState updates it each frame.
     */
    private Camera sceneRunner;
    /**
     * 1-based level numbers; paintStateHint reads Config.stageNames at index minus 1. Both are 0
     * after resetAll, which makes saveLevel do nothing and makes the next openLevel load in full.
     */
    public int stageIndex;
    public int subStageIndex;
    /**
     * Level that continueGame starts. applyLevelCounters moves it forward only when sub stage 1 of
     * stage 1, 2, 3 or 8 is entered.
     */
    public int continueStage;
    public int continueSubStage;
    /**
     * Last sub stage entered in stages 9 to 12, skipping the sub stages that applyLevelCounters
     * excludes. resolveSubStage returns it when a portal asks for sub stage 0.
     */
    public int stage9SubStage;
    public int stage10SubStage;
    public int stage11SubStage;
    public int stage12SubStage;
    /**
     * Id of the door whose transition is running. While it is above 0, updateWorldState stops
     * after its first block, so tutorial, objects, effects, minimap and camera pause.
     * startLevelSession sets it back to 0.
     */
    private short pendingId;
    /**
     * Snapshot the next session starts the player from. It must be set, through
     * setPendingSnapshot, before startLevelSession reads savePointId and entryId from it.
     */
    public PlayerData savedState;
    /**
     * Height in pixels of the black bars that paintTransition draws above and below the viewport.
     * Fade commands move it; as a byte it holds at most 127.
     */
    private byte fadeAlpha;
    /**
     * Value passed to Panel.fillArea while a bar command (type 3) runs; barProgress climbs from 0
     * to 100 and barFlag picks the direction.
     */
    private int barValue;
    private byte barProgress;
    private boolean barVisible;
    private boolean barFlag;
    /**
     * Countdown set by command type 6 and decreased once per checkCommand poll.
     */
    public int stepCounter;
    /**
     * Five script variables. Commands refer to them by the hash code of the names intVar1 to
     * intVar5 (see findIntVar); any other number is taken as a literal.
     */
    public static int[] intVars;
    /**
     * Edge glow set up by initLightEffect. It is painted only while shakeTime is above 0, so
     * enableShake relies on initLightEffect having run first.
     */
    private EdgeEffect lightEffect;
    /**
     * 0 means off. enableShake sets it to 1, and each paint then adds 1 until it reaches the
     * effect's size and goes back to 0.
     */
    private short shakeTime;
    /**
     * Boss health frame and boss picture, loaded at loading step 90 only on boss levels whose bar
     * is not hidden.
     */
    private Sprite bossBarFrame;
    private Sprite bossPicture;
    /**
     * False for the first boss kind and true for the other four. It selects the frame animations,
     * whether an armour or shield fill is drawn, and which frame area positions the label.
     */
    private static boolean wideTimer;
    /**
     * Slide that moves the level-recorded notice in and out while state 5 runs; created by
     * startRecordNotice.
     */
    private ScrollBar recordNoticeSlide;
    /**
     * Slots indexed by shot id minus 1, so ids 1 to 11 fit; filled by loadShots.
     */
    public Image[] shotImages = new Image[11];
    public SpriteData[] shotSprites = new SpriteData[11];
    private boolean shotsLoaded;
    /**
     * Id of the save point that is currently active. Set from savedState at session start and by
     * selectItem, and looked up by getActiveEvent.
     */
    private short selectedItemId;
    /**
     * Snapshot captured when a save point is activated. restartFromSelected passes a new
     * PlayerData built from it, so the stored one stays available for later retries.
     */
    private PlayerData pendingSnapshot = new PlayerData();
    /**
     * Selects the transition that state 16 runs: 2 opens into play, 3 closes and then enters the
     * pending portal, 4 closes and then switches to state 6.
     */
    private byte subState;
    public Transition battleRenderer;
    /**
     * Holds at most one effect, because addTextEffect empties it before adding and nothing else
     * adds to it.
     */
    private Vector textEffects = new Vector();
    /**
     * Set once the text-effect images and speeds are loaded; cleared only by a full reset.
     */
    private boolean textLoaded;
    /**
     * One- or two-line hint texts that paintHintBox draws. paintHintScreen picks a key variant
     * when the screen has no touch and a touch variant when it has.
     */
    public static final String[] HELP_BREAK_BOX;
    public static final String[] HELP_CONFIRM_BREAK_BOX;
    public static final String[] HELP_BREAK_WALL;
    public static final String[] HELP_CONFIRM_BREAK_WALL;
    public static final String[] HELP_JUMP_ATTACK;
    public static final String[] HELP_CONFIRM_JUMP_ATTACK;
    public static final String[] HELP_BACK_DODGE;
    public static final String[] HELP_BACK_DODGE2;
    public static final String[] HELP_AVOID_BUTTON;
    public static final String[] HELP_COMBO_KEY;
    public static final String[] HELP_TOUCH_COMBO;
    public static final String[] HELP_SEVEN_KICK;
    public static final String[] HELP_TOUCH_SEVEN_KICK;
    public static final String[] HELP_TASK_OPEN;
    public static final String[] HELP_TOUCH_TASK_OPEN;
    /**
     * Sprite at the centre of the hint screen; setHintMode picks its animation for each hint kind.
     */
    private Sprite hintIcon;
    /**
     * Hint kind (1 to 9) that states 9 paints and handles; it also selects which key ends the hint
     * in updateHint.
     */
    private byte pendingAction;
    /**
     * Set once the matching hint has been answered. setHintMode then skips hints 1 to 5 on
     * non-touch screens, and readFlags and writeFlags keep the flags in the save.
     */
    public boolean breakWallHintRead;
    public boolean breakBoxHintRead;
    public boolean jumpAttackHintRead;
    public boolean backDodgeHintRead;
    public boolean backDodge2HintRead;
    /**
     * Frame counter from 0 to 6 that places the hint icon above or below the shade.
     */
    private byte blinkCounter;
    /**
     * Marker sprite drawn at the end of the loading bar; loaded once by loadNames.
     */
    private Sprite progressBar;
    /**
     * Counts frames painted at 100 percent. After three such frames paintLoading shows the
     * press-a-key prompt instead of the percentage; updateLoading sets it back to 0 when the key
     * arrives.
     */
    private static int loadDoneCount;
    /**
     * Index into pageTexts of the page on display in states 21 and 22.
     */
    private byte pageIndex;
    /**
     * Full-screen area that the popup measures and draws into for the help and task pages.
     */
    public Rect listArea = new Rect(0, 0, Screen.width, Screen.height);
    /**
     * Pages, each an array of lines. The help screen uses Config.helpPages; the task screen wraps
     * the current task's lines as its only page.
     */
    private String[][] pageTexts;

    static {
        // Runs once at class load, so the sound players exist, or stay null, before any GameView
        // is made.
        soundStartup();
        // Five script variables, all starting at 0.
        intVars = new int[5];
        HELP_BREAK_BOX = new String[]{"\u63095\u952e\u6253\u7834\u7bb1\u5b50"};
        HELP_CONFIRM_BREAK_BOX = new String[]{"\u6309\u786e\u8ba4\u952e\u6253\u7834\u7bb1\u5b50"};
        HELP_BREAK_WALL = new String[]{"\u63095\u952e\u51fb\u7834\u6321\u8def\u7684\u5899"};
        HELP_CONFIRM_BREAK_WALL = new String[]{"\u6309\u786e\u8ba4\u952e\u51fb\u7834\u6321\u8def\u7684\u5899"};
        HELP_JUMP_ATTACK = new String[]{"\u63095\u952e\u4f7f\u7528\u8df3\u6253\u653b\u51fb"};
        HELP_CONFIRM_JUMP_ATTACK = new String[]{"\u6309\u786e\u8ba4\u952e\u4f7f\u7528\u8df3\u6253\u653b\u51fb"};
        HELP_BACK_DODGE = new String[]{"\u63091\u952e\u5411\u540e\u817e\u632a", "\u95ea\u907f\u653b\u51fb"};
        HELP_BACK_DODGE2 = new String[]{"\u63093\u952e\u5411\u540e\u817e\u632a", "\u95ea\u907f\u653b\u51fb"};
        HELP_AVOID_BUTTON = new String[]{"\u4f7f\u7528\u8eb2\u907f\u6309\u94ae\u5411\u540e\u817e\u632a", "\u95ea\u907f\u653b\u51fb"};
        HELP_COMBO_KEY = new String[]{"\u63097\u952e\u4f7f\u7528\u8fde\u6280"};
        HELP_TOUCH_COMBO = new String[]{"\u70b9\u51fb\u5c4f\u5e55\u4e2d\u56fe\u6807\u4f7f\u7528\u8fde\u6280"};
        HELP_SEVEN_KICK = new String[]{"\u63099\u952e\u4f7f\u7528\u4e03\u5b57\u98de\u8e22"};
        HELP_TOUCH_SEVEN_KICK = new String[]{"\u70b9\u51fb\u5c4f\u5e55\u4e2d\u56fe\u6807\u4f7f\u7528\u4e03\u5b57\u98de\u8e22"};
        HELP_TASK_OPEN = new String[]{"\u63090\u952e\u6253\u5f00\u4efb\u52a1\u63d0\u793a", "\u67e5\u770b\u4efb\u52a1\u6307\u5f15"};
        HELP_TOUCH_TASK_OPEN = new String[]{"\u70b9\u51fb\u5c4f\u5e55\u4e2d\u56fe\u6807\u6253\u5f00\u4efb\u52a1\u63d0\u793a", "\u67e5\u770b\u4efb\u52a1\u6307\u5f15"};
        // Starts the frame count of a finished load at 0.
        loadDoneCount = 0;
    }

    /**
     * Lazily creates the single instance; the constructor sets up the viewport and map view at
     * that point.
     */
    public static GameView getInstance() {
        if (instance == null) {
            instance = new GameView();
        }
        return instance;
    }

    /**
     * The map view has to exist before any level is read, because initMapView also publishes it as
     * Actor.map.
     */
    private GameView() {
        this.initMapView();
    }

    public byte getState() {
        return this.state;
    }

    /**
     * The entry work runs before the new value is stored, so the called method still sees the
     * previous state in this.state. States without a case here (2, 3, 7 and others) are only
     * stored.
     */
    public void setState(byte state) {
        switch (state) {
            // States 1 and 20 both reload the progress bar sprite and set loadPercent back to 0
            // before their load schedules run.
            case 1: {
                this.startLoading();
                break;
            }
            case 5: {
                this.startRecordNotice();
                break;
            }
            case 6: {
                this.handleNone();
                break;
            }
            case 8: {
                this.initView();
                break;
            }
            case 9: {
                this.handleFinish();
                break;
            }
            case 10: {
                this.handleNone2();
                break;
            }
            case 16: {
                this.initSubState();
                break;
            }
            case 20: {
                this.startResourceLoad();
                break;
            }
            case 21: {
                this.setPageTexts(Config.helpPages);
                break;
            }
            // Takes the lines of the current task from Config.taskPages and wraps them as one
            // page, so pageCount is 1 and the page arrows cannot move.
            case 22: {
                // Tasks.current, the current task index, selects the lines.
                int shopType = Tasks.getInstance().current;
                String[] pages = Config.taskPages[shopType];
                String[][] single = new String[1][];
                single[0] = pages;
                this.setPageTexts(single);
                break;
            }
            default:
                break;
        }
        this.state = state;
    }

    /**
     * Called once per frame. An open pause menu gets every update, and the level is frozen in the
     * meantime.
     */
    public void update() {
        if (GameView2.getInstance().pauseMenuShown) {
            GameView2.getInstance().updateNavigation();
            return;
        }
        // States without a case, such as 4, 11 and 12, do nothing here.
        switch (this.state) {
            case 1: {
                this.updateLoading();
                break;
            }
            case 2:
            case 3: {
                this.checkStageEvents();
                break;
            }
            case 5: {
                this.updateRecordNotice();
                break;
            }
            case 6: {
                this.updateStateSix();
                break;
            }
            case 7: {
                EffectManager.getInstance().update();
                ShopView.getInstance().update();
                break;
            }
            case 8: {
                this.updateButtons();
                break;
            }
            case 9: {
                this.updateHint();
                break;
            }
            case 10: {
                this.updateStateTen();
                break;
            }
            case 13: {
                LevelController.getInstance().updateState();
                break;
            }
            case 14: {
                MenuScreen.getInstance().handleState();
                EffectManager.getInstance().update();
                break;
            }
            case 15: {
                MenuScreen.getInstance().updateSecondary();
                break;
            }
            case 16: {
                this.updateSubState();
                break;
            }
            case 17: {
                ShopView.getInstance().update();
                EffectManager.getInstance().update();
                break;
            }
            case 18: {
                World.getInstance().player.updateAttack();
                break;
            }
            case 19: {
                ShopView.getInstance().tick();
                break;
            }
            case 20: {
                this.updateResume();
                break;
            }
            case 21:
            case 22: {
                this.updateTaskPage();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the current state, then screen-level effects, and then the pause menu on top.
     */
    public void paint(Graphics g) {
        boolean visible = true;
        // With the pause menu open, the scene under it is drawn only when Screen.drawUnderOverlay
        // allows it.
        if (GameView2.getInstance().pauseMenuShown && !Screen.drawUnderOverlay) {
            visible = false;
        }
        if (visible) {
            switch (this.state) {
                case 1: {
                    this.paintLoadingScreen(g);
                    break;
                }
                case 2:
                case 3: {
                    this.paintWorld(g);
                    break;
                }
                case 5: {
                    this.paintRecordNotice(g);
                    break;
                }
                case 6: {
                    this.paintResumeDialog(g);
                    break;
                }
                case 7: {
                    ShopView.getInstance().paint(g);
                    break;
                }
                case 8: {
                    this.paintBattleHud(g);
                    break;
                }
                case 9: {
                    this.paintHintScreen(g);
                    break;
                }
                case 10: {
                    this.paintCoins(g);
                    break;
                }
                case 13: {
                    LevelController.getInstance().draw(g);
                    break;
                }
                case 14: {
                    MenuScreen.getInstance().render(g);
                    break;
                }
                case 15: {
                    MenuScreen.getInstance().renderSecondary(g);
                    break;
                }
                case 16: {
                    this.paintSubState(g);
                    break;
                }
                case 17: {
                    ShopView.getInstance().paintList(g);
                    break;
                }
                case 18: {
                    this.paintScene(g);
                    break;
                }
                case 19: {
                    ShopView.getInstance().paintPanel(g);
                    break;
                }
                case 20: {
                    this.paintResumeLoading(g);
                    break;
                }
                case 21: {
                    this.paintHelpPage(g);
                    break;
                }
                case 22: {
                    this.paintTextScreen(g, "\u4efb\u52a1\u7b80\u62a5");
                    break;
                }
                default:
                    break;
            }
            // Drawn after every state so that screen-level effects sit above the state's own
            // drawing.
            EffectManager.getInstance().paintScreen(g);
        }
        // The pause menu is drawn last, and only when GameView2 is in its state 8.
        if (GameView2.getInstance().pauseMenuShown && GameView2.getInstance().getState() == 8) {
            GameView2.getInstance().paintPause(g);
        }
    }

    /**
     * Scene of state 18: the background effects, world, enemies, player and front effects are
     * clipped to the viewport, while the overlay, particles and text effects are drawn over the
     * whole screen.
     */
    private void paintScene(Graphics g) {
        Draw.clear(g);
        Draw.saveClip(g);
        // The clip keeps the world inside the viewport, which fitViewport may have made smaller
        // than the screen.
        g.setClip(this.viewport.getX(), this.viewport.getY(), this.viewport.getWidth(), this.viewport.getHeight());
        EffectManager.getInstance().paintBack(g);
        World.getInstance().paint(g);
        Actor.paintAll(g, World.getInstance().enemies);
        World.getInstance().player.paint(g);
        EffectManager.getInstance().paintFront(g);
        Draw.restoreClip(g);
        this.paintOverlay(g);
        Particles.paint(g, Hud.getInstance().particleLayer);
        this.paintTextEffects(g);
    }

    /**
     * Starts both players on separate threads. When music is disabled, both stay null and every
     * sound call becomes a no-op.
     */
    public static void soundStartup() {
        if (!Config.musicEnabled) {
            return;
        }
        // true and false give the two players their separate roles; the second one is also the one
        // that gets the higher volume.
        soundMain = new SoundPlayer(true);
        new Thread(soundMain).start();
        soundBackground = new SoundPlayer(false);
        new Thread(soundBackground).start();
    }

    /**
     * Loads the stage song and the death song into the main player and the six effects into the
     * second player, all from /r4, then applies the saved volume.
     */
    private void playStageMusic() {
        if (soundMain != null) {
            String[] songs = GameView.soundNames(this.stageIndex, this.subStageIndex);
            int[] songIDs = new int[songs.length];
            // Every entry is given the id 1.
            Utils.fill(songIDs, 1);
            soundMain.load("/r4", songs, songIDs);
        }
        if (soundBackground != null) {
            String[] songs = GameView.sfxNames(this.stageIndex, this.subStageIndex);
            int[] songIDs = new int[songs.length];
            Utils.fill(songIDs, 1);
            soundBackground.load("/r4", songs, songIDs);
        }
        GameView.setSoundVolume(Settings.volume);
    }

    /**
     * Sets both volumes; the second player gets 20 more whenever the value is positive. For
     * example 50 gives 50 and 70, and 0 gives 0 and 0.
     */
    public static void setSoundVolume(int value) {
        int bgv = value > 0 ? value + 20 : value;
        if (soundMain != null) {
            soundMain.setVolume(value);
        }
        if (soundBackground != null) {
            soundBackground.setVolume(bgv);
        }
    }

    public static void pauseSound() {
        if (soundMain != null) {
            soundMain.pause();
        }
        if (soundBackground != null) {
            soundBackground.pause();
        }
    }

    public static void resumeSound() {
        if (soundMain != null) {
            soundMain.resume();
        }
        if (soundBackground != null) {
            soundBackground.resume();
        }
    }

    /**
     * Picks the song for a level: s1, s2 or s3 by stage, and boss.mid on 1_3, 9_5, 10_5, 11_5,
     * 11_6 and 12_6. Any other stage number keeps s1.mid.
     */
    private static String[] soundNames(int stageIndex, int subStageIndex) {
        String bg = "s1.mid";
        if (stageIndex == 1) {
            bg = subStageIndex == 3 ? "boss.mid" : "s1.mid";
        } else if (stageIndex == 2) {
            bg = "s2.mid";
        } else if (stageIndex == 3) {
            bg = "s3.mid";
        } else if (stageIndex == 4) {
            bg = "s1.mid";
        } else if (stageIndex == 5) {
            bg = "s1.mid";
        } else if (stageIndex == 6) {
            bg = "s2.mid";
        } else if (stageIndex == 7) {
            bg = "s3.mid";
        } else if (stageIndex == 8) {
            bg = "s1.mid";
        } else if (stageIndex == 9) {
            bg = subStageIndex == 5 ? "boss.mid" : "s2.mid";
        } else if (stageIndex == 10) {
            bg = subStageIndex == 5 ? "boss.mid" : "s3.mid";
        } else if (stageIndex == 11) {
            bg = subStageIndex == 5 || subStageIndex == 6 ? "boss.mid" : "s2.mid";
        } else if (stageIndex == 12) {
            bg = subStageIndex == 6 ? "boss.mid" : "s3.mid";
        }
        // Index 0 is what startLevelSession plays; die.mid is loaded alongside it as the second
        // entry.
        return new String[]{bg, "die.mid"};
    }

    /**
     * Returns the same six names for every level; the arguments are not read.
     */
    private static String[] sfxNames(int stageIndex, int subStageIndex) {
        return new String[]{"1.wav", "5.wav", "6.wav", "7.wav", "9.wav", "10.wav"};
    }

    /**
     * Maps a sound event id to one of the six wav names that sfxNames loads. Ids 22, 0 and those
     * above 33 give null.
     */
    public static String getWavName(int state) {
        String s = null;
        switch (state) {
            case 1: {
                s = "6.wav";
                break;
            }
            case 2: {
                s = "6.wav";
                break;
            }
            case 3: {
                s = "1.wav";
                break;
            }
            case 4: {
                s = "9.wav";
                break;
            }
            case 5: {
                s = "5.wav";
                break;
            }
            case 6: {
                s = "6.wav";
                break;
            }
            case 7: {
                s = "5.wav";
                break;
            }
            case 8: {
                s = "5.wav";
                break;
            }
            case 9: {
                s = "9.wav";
                break;
            }
            case 10: {
                s = "5.wav";
                break;
            }
            case 11: {
                s = "5.wav";
                break;
            }
            case 12: {
                s = "5.wav";
                break;
            }
            case 13: {
                s = "6.wav";
                break;
            }
            case 14: {
                s = "9.wav";
                break;
            }
            case 15: {
                s = "6.wav";
                break;
            }
            case 16:
            case 17:
            case 18: {
                s = "5.wav";
                break;
            }
            case 19:
            case 20:
            case 21: {
                s = "10.wav";
                break;
            }
            case 23: {
                s = "9.wav";
                break;
            }
            case 24: {
                s = "9.wav";
                break;
            }
            case 25: {
                s = "9.wav";
                break;
            }
            case 26: {
                s = "9.wav";
                break;
            }
            case 27: {
                s = "5.wav";
                break;
            }
            case 28: {
                s = "9.wav";
                break;
            }
            case 29: {
                s = "7.wav";
                break;
            }
            case 30: {
                s = "5.wav";
                break;
            }
            case 31: {
                s = "5.wav";
                break;
            }
            case 32: {
                s = "5.wav";
                break;
            }
            case 33: {
                s = "7.wav";
                break;
            }
            // Unknown ids leave s null.
            default:
                break;
        }
        return s;
    }

    /**
     * Plays on the second player; does nothing when music is disabled.
     */
    public static void playBackgroundSound(String audioPath, int position) {
        if (soundBackground != null) {
            soundBackground.play(audioPath, position);
        }
    }

    public static void playMainSound(String audioPath, int position) {
        if (soundMain != null) {
            soundMain.play(audioPath, position);
        }
    }

    /**
     * Ends both players at exit.
     */
    public static void closeSound() {
        if (soundMain != null) {
            soundMain.close();
        }
        if (soundBackground != null) {
            soundBackground.close();
        }
    }

    /**
     * Stops only the main player; the second player keeps its state.
     */
    public static void stopMusic() {
        if (soundMain != null) {
            soundMain.stop();
        }
    }

    /**
     * True while music is switched on (enabled with a volume above 0).
     */
    public static boolean isMusicPlaying() {
        if (soundMain != null) {
            return soundMain.isPlaying();
        }
        return false;
    }

    /**
     * Returns true when there is no player, so a caller waiting for readiness does not wait
     * forever with music disabled.
     */
    public static boolean isSoundReady() {
        if (soundMain != null) {
            return soundMain.isReady();
        }
        return true;
    }

    /**
     * Only the main player is switched; the second one is not affected.
     */
    public static void applySoundSetting(int enable) {
        if (soundMain != null) {
            soundMain.setEnabled(enable);
        }
    }

    /**
     * Null when music is disabled.
     */
    public static String getSoundName() {
        if (soundMain != null) {
            return soundMain.getCurrentName();
        }
        return null;
    }

    /**
     * Adds one entry to the main player; ignored without a player.
     */
    public static void loadSoundEntry(String path, String name, int position) {
        if (soundMain != null) {
            soundMain.loadEntry(path, name, position);
        }
    }

    /**
     * Opening the level already loaded keeps its loaded data and rebuilds it (state 20). Any other
     * level is released and loaded in full (state 1).
     */
    public void openLevel(int stageIndex, int subStageIndex) {
        // Also true when the same level is retried or restarted, which is what sends those paths
        // to the short reload.
        if (this.stageIndex == stageIndex && this.subStageIndex == subStageIndex) {
            this.resetBattle();
            this.setState((byte) 20);
        } else {
            // The reset sets both indices to 0, so they are assigned afterwards; the byte casts
            // keep values between -128 and 127.
            this.resetAll(false);
            this.stageIndex = (byte) stageIndex;
            this.subStageIndex = (byte) subStageIndex;
            this.setState((byte) 1);
        }
    }

    /**
     * Every play frame updates the world, but the soft keys and the finish check run only while
     * the battle is active.
     */
    private void checkStageEvents() {
        this.updateWorldState();
        if (this.isBattleActive()) {
            this.checkAutoEvents();
            this.handleLevelFinish();
        }
    }

    /**
     * The key tests form an else-if chain, so at most one action runs per frame, in the order
     * shown.
     */
    private void checkAutoEvents() {
        // Once the player has finished, no key opens a menu, which keeps the finishing fade from
        // being interrupted.
        if (!World.getInstance().player.isFinished()) {
            // Soft key bindings swap with the screen layout, so each key presses the button on its
            // own side.
            if (Input.keys.isPressed(Keys.SOFT_LEFT) || GameView2.getInstance().isKeyPressed(Keys.CONFIRM)) {
                if (!Screen.softKeysSwapped && !Screen.altLayout) {
                    this.pauseButton.trigger(27);
                } else {
                    this.bagButton.trigger(37);
                }
            } else if (Input.keys.isPressed(Keys.STAR) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
                if (!Screen.softKeysSwapped && !Screen.altLayout) {
                    this.bagButton.trigger(37);
                } else {
                    this.pauseButton.trigger(27);
                }
            } else if (Input.keys.isPressed(Keys.NUM0)) {
                // Key 0 opens the task page directly.
                this.setState((byte) 22);
            } else if (Input.keys.isPressed(PlayScreen.KEY_MENU)) {
                // The menu key (#) opens the titles list (state 15); nothing else leads there.
                MenuScreen.getInstance().initSecondary();
            } else if (GameView2.getInstance().isKeyPressed(102L)) {
                // GameView2's virtual key 102 presses the HUD task button.
                Hud.taskButton.trigger(43);
            }
        }
    }

    public void showBagClosed() {
        this.bagButton.setFrame(0);
    }

    public void showBagOpen() {
        this.bagButton.setFrame(1);
    }

    /**
     * Both buttons sit 5 pixels in from the bottom corners and 2 pixels above the bottom edge.
     */
    public void paintButtons(Graphics g) {
        int panelX = 5;
        int secondX = Screen.width - panelX;
        int panelY = Screen.height - 2;
        // The buttons swap sides together with the soft keys.
        if (Screen.softKeysSwapped) {
            this.bagButton.draw(g, panelX, panelY, Graphics.BOTTOM | Graphics.LEFT);
            this.pauseButton.draw(g, secondX, panelY, Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            this.pauseButton.draw(g, panelX, panelY, Graphics.BOTTOM | Graphics.LEFT);
            this.bagButton.draw(g, secondX, panelY, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * A finished player starts the closing transition, and state 6 follows once it ends.
     */
    private void handleLevelFinish() {
        if (World.getInstance().player.isFinished()) {
            this.startFadeOutToResume();
        }
    }

    /**
     * The input, notices, stage, particles and text effects update every play frame. The remaining
     * updates stop while a portal transition is pending.
     */
    private void updateWorldState() {
        this.updateBattleInput();
        Notices.getInstance().update();
        Stage.get().update();
        Particles.update();
        this.tickTextEffects();
        // Stops here while pendingId is set, so the tutorial, objects, effects, minimap and camera
        // do not move during the door fade.
        if (this.hasPendingEvent()) {
            return;
        }
        Tutorial.getInstance().update();
        boolean shouldAdvance = true;
        // An open level map takes over the frame: objects and effects stay frozen while it is in
        // open mode.
        if (this.levelMapView.isActive()) {
            this.levelMapView.update();
            if (this.levelMapView.isModeOpen()) {
                shouldAdvance = false;
            }
        }
        // Objects and effects advance only while no level map is open.
        if (shouldAdvance) {
            Actor.updateAll(ObjectManager.getInstance().objects);
            EffectManager.getInstance().update();
        }
        // The minimap follows the player and then the camera moves, so the view uses this frame's
        // positions.
        this.refreshButtons();
        this.sceneRunner.update();
    }

    /**
     * Draws the play screen: the world layers back to front inside the viewport clip, then the
     * tutorial, arrows, HUD, notices, command bar, buttons and level name over the whole screen.
     */
    public void paintWorld(Graphics g) {
        Draw.clear(g);
        Draw.saveClip(g);
        // Everything up to restoreClip is clipped to the viewport; the later layers may also draw
        // in any border that fitViewport leaves.
        g.setClip(this.viewport.getX(), this.viewport.getY(), this.viewport.getWidth(), this.viewport.getHeight());
        this.paintFog(g);
        Stage.get().paintGround(g);
        Stage.get().paintShadows(g);
        this.mapView.paint(g);
        Stage.get().paintObjects(g);
        EffectManager.getInstance().paintBack(g);
        World.getInstance().paint(g);
        World.getInstance().player.paint(g);
        Actor.paintAll(g, World.getInstance().enemies);
        Actor.paintAll(g, ObjectManager.getInstance().objects);
        EffectManager.getInstance().paintFront(g);
        Stage.get().paintTop(g);
        Particles.paint(g, Hud.getInstance().particleLayer);
        this.paintTextEffects(g);
        // The clip is restored before the tutorial and HUD, which therefore also cover the border
        // around a shrunken viewport.
        Draw.restoreClip(g);
        Tutorial.getInstance().paint(g);
        this.paintEnemyArrows(g);
        this.paintOverlay(g);
        Notices.getInstance().paint(g);
        this.paintBarCommand(g);
        // The soft-key buttons appear only during an active battle, not in state 3 nor while a
        // level map is open.
        if (this.isBattleActive()) {
            this.paintButtons(g);
        }
        Tutorial.getInstance().paintTop(g);
        this.paintStateHint(g);
    }

    /**
     * Shows the level name at the bottom centre, except on boss levels and on touch screens in
     * play mode 2.
     */
    private void paintStateHint(Graphics g) {
        if (World.getInstance().isBossLevel()) {
            return;
        }
        if (Screen.touch && PlayScreen.playMode == 2) {
            return;
        }
        // Indices are 1-based, so level 1_1 reads stageNames[0][0].
        Draw.drawShadowText(g, Config.stageNames[this.stageIndex - 1][this.subStageIndex - 1], Screen.centerX, Screen.height - 2, 15131044, 0, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Updates the player and enemies only in play state 1; an open level map freezes them.
     */
    private void updateBattleInput() {
        if (this.levelMapView.isActive() && this.levelMapView.isModeOpen()) {
            return;
        }
        // In play state 2 nothing moves until Intermission reports it is finished.
        byte t = this.getPlayState();
        if (t == 1) {
            World.getInstance().player.update();
            World.getInstance().updateActors();
            Actor.resolveAll(World.getInstance().enemies);
        } else if (t == 2 && Intermission.getInstance().isFinished()) {
            // setPlayState also records the previous value in prevPlayState.
            this.setPlayState((byte) 1);
        }
    }

    /**
     * True only in state 2 with play state 1, when no pause menu and no open level map are shown.
     * State 3, loading and every dialog give false.
     */
    public boolean isBattleActive() {
        if (GameView2.getInstance().pauseMenuShown) {
            return false;
        }
        if (this.levelMapView != null && this.levelMapView.isActive() && this.levelMapView.isModeOpen()) {
            return false;
        }
        // State 3 plays the world but is excluded here, which also hides the soft-key buttons and
        // turns off checkAutoEvents.
        return this.state == 2 && this.playState == 1;
    }

    private void handleNone() {
    }

    /**
     * State 6 only answers the two buttons; the confirm key (on the keypad or through GameView2)
     * wins when both are pressed in one frame.
     */
    private void updateStateSix() {
        if (Input.keys.isPressed(Keys.CONFIRM) || GameView2.getInstance().isKeyPressed(Keys.CONFIRM)) {
            GameView2.getInstance().confirmButton.trigger(39);
        } else if (Input.keys.isPressed(Keys.SOFT_RIGHT) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            GameView2.getInstance().cancelButton.trigger(42);
        }
    }

    /**
     * The pause image sits with its bottom edge at the screen centre, and the question text is
     * drawn below it.
     */
    private void paintResumeDialog(Graphics g) {
        Draw.clear(g);
        g.drawImage(this.pauseImage, Screen.centerX, Screen.centerY, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(14818846);
        g.drawString("\u662f\u5426\u7ee7\u7eed\u6e38\u620f\uff1f", Screen.centerX, Screen.centerY + this.pauseImage.getHeight() + 10, Graphics.BOTTOM | Graphics.HCENTER);
        GameView2.getInstance().paintButton(g, (byte) 1, (byte) 1);
        GameView2.getInstance().paintButton(g, (byte) 2, (byte) 2);
    }

    /**
     * Builds a new minimap on the map view and places it at once. startLevelSession calls this,
     * and so does entering state 8.
     */
    protected void initView() {
        // Order matters: bindButtons needs the minimap created here, and updateButtons needs both.
        this.initButtonBar();
        this.bindButtons();
        this.updateButtons();
    }

    protected void updateButtons() {
        this.layoutButtons();
    }

    protected void paintBattleHud(Graphics g) {
        Draw.saveClip(g);
        Draw.clipTo(g, this.buttonArea.getBounds());
        this.paintButtonArea(g);
        this.paintEffects(g);
        this.paintPlayer(g);
        Draw.restoreClip(g);
    }

    /**
     * For a screen 240 wide the area is at x = 240 - 48 - 9 = 183, and it starts one text line
     * plus 4 pixels below the top.
     */
    private void initButtonBar() {
        this.buttonBar = new MiniMap(4, 4);
        int buttonWidth = 48;
        int buttonHeight = 48;
        // These are only the starting coordinates; layoutButtons moves the area every frame.
        int x = Screen.width - buttonWidth - 9;
        int y = Draw.lineHeight + 4;
        this.buttonArea = new Rect(x, y, buttonWidth, buttonHeight);
        this.buttonBar.setArea(this.buttonArea);
    }

    private void bindButtons() {
        this.buttonBar.setMap(this.mapView);
    }

    /**
     * Moves the minimap area according to the player's position and refreshes the minimap for this
     * frame.
     */
    private void layoutButtons() {
        Actor player = World.getInstance().player;
        Scale lb = this.buttonBar.getScaleX();
        Scale rb = this.buttonBar.getScaleY();
        // The two scales convert world pixels into minimap units.
        int xGap = lb.toMap(player.getX());
        int yGap = rb.toMap(player.getY());
        // The area is handed the player's converted coordinates before the minimap is updated.
        this.buttonArea.centerOn(xGap, yGap);
        this.buttonBar.update();
    }

    /**
     * Shades the area first and then draws the map in normalColor.
     */
    private void paintButtonArea(Graphics g) {
        Panel.fillBar(g, this.buttonArea.getX(), this.buttonArea.getY(), this.buttonArea.getWidth(), this.buttonArea.getHeight(), 0, 60, true);
        g.setColor(this.normalColor);
        this.buttonBar.paint(g);
    }

    /**
     * The player marker is drawn last, so it stays on top of the enemy markers.
     */
    private void paintPlayer(Graphics g) {
        g.setColor(this.highlightColor);
        PlayScreen battleScene = World.getInstance().player;
        this.buttonBar.paintMarker(g, battleScene, 1, 2);
    }

    /**
     * One marker per enemy in World.enemies, in shadowColor.
     */
    private void paintEffects(Graphics g) {
        g.setColor(this.shadowColor);
        Vector vec = World.getInstance().enemies;
        int size = vec.size();
        for (int i = 0; i < size; ++i) {
            Enemy obj = (Enemy) vec.elementAt(i);
            this.buttonBar.paintMarker(g, obj, 1, 2);
        }
    }

    /**
     * The battle is over on the "continue?" question (6) and on the game-over screen (10).
     */
    public boolean isBattleOver() {
        return this.state == 6 || this.state == 10;
    }

    /**
     * Resets the score board before state 10 shows it; the soft right key then leaves to the menu.
     */
    public void onGameOver() {
        ScoreBoard.getInstance().reset(0, 0);
        this.setState((byte) 10);
    }

    private void handleNone2() {
    }

    /**
     * Only the soft right key, on the keypad or through GameView2, ends the game-over screen.
     */
    private void updateStateTen() {
        ScoreBoard.getInstance().update();
        if (Input.keys.isPressed(Keys.SOFT_RIGHT) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            this.exitToMenu();
        }
    }

    private void paintCoins(Graphics g) {
        ScoreBoard.getInstance().paint(g);
        GameView2.getInstance().paintButton(g, (byte) 2, (byte) 4);
    }

    /**
     * Same as updateButtons; called once per play frame from updateWorldState.
     */
    private void refreshButtons() {
        this.updateButtons();
    }

    /**
     * HUD layers over the world: boss bar, HUD, minimap, letterbox bars, level map and edge glow,
     * drawn in that order.
     */
    private void paintOverlay(Graphics g) {
        // The boss bar is drawn only while a living boss is being fought in play state 1.
        if (World.getInstance().isBossLevel() && this.playState == 1 && World.getInstance().boss.isAlive()) {
            this.drawCountdown(g);
        }
        // State 3 hides the main HUD.
        if (this.state != 3) {
            Hud.getInstance().paint(g);
        }
        this.paintBattleHud(g);
        this.paintTransition(g);
        // In state 13 LevelController draws the level map itself, so it is not drawn twice.
        if (this.state != 13) {
            this.levelMapView.draw(g);
        }
        this.paintLightEffect(g);
    }

    /**
     * Keeps the previous value before replacing it.
     */
    public void setPlayState(byte state) {
        this.prevPlayState = this.playState;
        this.playState = state;
    }

    public byte getPlayState() {
        return this.playState;
    }

    /**
     * Same entry work as startResourceLoad: the progress bar sprite is loaded and the counter
     * starts at 0.
     */
    private void startLoading() {
        this.loadNames();
        this.loadPercent = 0;
    }

    // Loads one part of the level per call, 5 percent at a time.
    private void updateLoading() {
        // Each call does one step and adds 5, so 0 to 95 take twenty frames. Values without a
        // case, such as 55 and 85, only advance the counter.
        if (this.loadPercent != 100) {
            switch (this.loadPercent) {
                // Sound is resumed first, since resetAll paused it before this level was opened.
                case 0: {
                    GameView.resumeSound();
                    break;
                }
                case 5: {
                    if (Config.musicEnabled) {
                        this.playStageMusic();
                    }
                    break;
                }
                case 10: {
                    this.playStageSound();
                    this.playTrackSound();
                    break;
                }
                case 15: {
                    this.playSavedTrackSound();
                    this.playTrackSoundNamed();
                    break;
                }
                case 20: {
                    this.loadRecords();
                    break;
                }
                // Needs mapImageName and mapFileName from readHeader. The fog is created from the
                // viewport height at this point, before fitViewport runs at session start.
                case 25: {
                    this.loadMapInfo();
                    this.drawMap();
                    this.initFogEffect();
                    break;
                }
                // Start positions are prepared only for levels where the camera follows the
                // player.
                case 30: {
                    if (World.getInstance().followPlayer) {
                        World.getInstance().prepareStart(1);
                        World.getInstance().placeStart(1);
                    }
                    break;
                }
                case 35: {
                    // The data of each group is loaded before its actors are created from it.
                    World.getInstance().loadEnemyData();
                    World.getInstance().createEnemies();
                    break;
                }
                case 40: {
                    World.getInstance().loadObjectData();
                    World.getInstance().loadItemData();
                    World.getInstance().loadNpcData();
                    World.getInstance().createObjects();
                    break;
                }
                case 45: {
                    Stage.get().loadData();
                    Stage.get().create();
                    break;
                }
                case 50: {
                    Stage.get().loadExtra();
                    Stage.get().createExtra();
                    break;
                }
                case 60: {
                    ObjectManager.getInstance().loadData();
                    ObjectManager.getInstance().create();
                    break;
                }
                case 65: {
                    this.loadShotImages();
                    Projectiles.load();
                    break;
                }
                case 70: {
                    this.loadTextEffects();
                    Tutorial.getInstance().load();
                    Tutorial.getInstance().init();
                    break;
                }
                case 75: {
                    Cutscene.getInstance().load();
                    Cutscene.getInstance().init();
                    break;
                }
                case 80: {
                    // The menu images load only once, but the pause and bag buttons are created
                    // again on every load.
                    this.loadMenuImages();
                    LevelController.getInstance().loadUi();
                    break;
                }
                // Boss bar images are loaded here; startLevelSession later positions them.
                case 90: {
                    Hud.getInstance().load();
                    this.loadPanelState();
                    break;
                }
                // Loads the level map named in the header, if there is one.
                case 95: {
                    this.playSavedSong();
                    break;
                }
                default:
                    break;
            }
            // Each step is reported before the counter moves on.
            this.onLoadStep(this.loadPercent);
            // Starts at 0 and moves in fives, so it lands exactly on 100.
            this.loadPercent += 5;
        } else if (Input.keys.anyPressed() || GameView2.getInstance().isKeyPressed(100L)) {
            // Any key starts the level as soon as loading reaches 100, even before the prompt has
            // appeared after its three-frame delay.
            GameView.loadDoneCount = 0;
            this.startLevelSession();
            this.onLoadStep(this.loadPercent);
        }
    }

    private void paintLoadingScreen(Graphics g) {
        this.paintLoading(g);
    }

    private void onLoadStep(int state) {
    }

    private void startResourceLoad() {
        this.loadNames();
        this.loadPercent = 0;
    }

    /**
     * Rebuilds the level that is still loaded. It repeats the loading schedule minus the data
     * loads that resetBattle kept, and starts the session at 100 without waiting for a key.
     */
    private void updateResume() {
        // Needs the level data to be read again before step 95, since resetBattle set levelMapView
        // to null.
        if (this.loadPercent != 100) {
            switch (this.loadPercent) {
                case 0: {
                    this.playStageSound();
                    break;
                }
                case 5: {
                    this.playTrackSound();
                    break;
                }
                case 10: {
                    this.playSavedTrackSound();
                    break;
                }
                case 15: {
                    this.playTrackSoundNamed();
                    break;
                }
                case 20: {
                    this.loadRecords();
                    break;
                }
                // loadMapInfo is skipped because resetBattle keeps the tile image and tiles; only
                // the map view and fog are set up again.
                case 25: {
                    this.drawMap();
                    this.initFogEffect();
                    break;
                }
                case 30: {
                    if (World.getInstance().followPlayer) {
                        World.getInstance().placeStart(1);
                    }
                    break;
                }
                case 35: {
                    World.getInstance().createEnemies();
                    break;
                }
                case 40: {
                    World.getInstance().createObjects();
                    break;
                }
                case 45: {
                    Stage.get().create();
                    break;
                }
                case 50: {
                    Stage.get().createExtra();
                    break;
                }
                case 60: {
                    ObjectManager.getInstance().create();
                    break;
                }
                case 70: {
                    Tutorial.getInstance().init();
                    break;
                }
                case 75: {
                    Cutscene.getInstance().init();
                    break;
                }
                // Loads the level map again, since resetBattle released its view.
                case 95: {
                    this.playSavedSong();
                    break;
                }
                default:
                    break;
            }
            this.onLoadStep(this.loadPercent);
            this.loadPercent += 5;
        } else {
            // Unlike a fresh load, no key is awaited and loadDoneCount is not touched.
            this.startLevelSession();
            this.onLoadStep(this.loadPercent);
        }
    }

    private void paintResumeLoading(Graphics g) {
        this.paintLoading(g);
    }

    /**
     * Loads the two button images, the pause image and the hint icon from /r12 once, then creates
     * both buttons again on every call.
     */
    private void loadMenuImages() {
        // The flag keeps the images across level loads until releaseImages clears it.
        if (!this.menuImagesLoaded) {
            ResourcePack loader = new ResourcePack("/r12", false);
            Resource[] objs = loader.loadAll(new String[]{"ui61.png", "ui62.png"});
            this.pauseButtonImage = objs[0].toImage();
            // One column and two rows, giving the bag button its frame 0 (closed) and frame 1
            // (open).
            this.bagButtonFrames = FrameStrip.create(objs[1].toImage(), 1, 2);
            Resource[] more = loader.loadAll(new String[]{"ui32.png", "uijc.png", "uijc.sprite"});
            this.pauseImage = more[0].toImage();
            Image iconImage = more[1].toImage();
            SpriteData iconSprite = new SpriteData(more[2]);
            this.hintIcon = new Sprite(iconImage, iconSprite);
            this.menuImagesLoaded = true;
        }
        // Both buttons are bound to the shared InputLock, and the bag starts closed.
        InputLock style = InputLock.getInstance();
        this.pauseButton = new MenuButton(this.pauseButtonImage);
        this.bagButton = new MenuButton(this.bagButtonFrames, 0);
        this.pauseButton.bind(style);
        this.bagButton.bind(style);
        this.showBagClosed();
    }

    /**
     * Drops every image loaded by loadMenuImages and clears the flag, so the next load reads them
     * again.
     */
    public void releaseImages() {
        this.pauseButtonImage = null;
        this.bagButtonFrames = null;
        this.pauseImage = null;
        this.hintIcon = null;
        this.pauseButton = null;
        this.bagButton = null;
        this.menuImagesLoaded = false;
    }

    /**
     * Loads the header's optional file from /r20 into GameView2 slot 26; without a name nothing is
     * loaded.
     */
    private void playTrackSoundNamed() {
        if (this.savedMusicName != null) {
            GameView2.loadResource("/r20", this.savedMusicName, (byte) 26);
        }
    }

    /**
     * Loads the header's optional file, and then the fixed one, from /r19 into slot 25.
     */
    private void playSavedTrackSound() {
        if (this.savedTrackName != null) {
            GameView2.loadResource("/r19", this.savedTrackName, (byte) 25);
        }
        // This fixed file is loaded whether or not the header names one.
        GameView2.loadResource("/r19", "gst_huangpi.gst", (byte) 25);
    }

    /**
     * Loads the header's optional file, and then the fixed one, from /r18 into slot 24.
     */
    private void playTrackSound() {
        if (this.savedSongName != null) {
            GameView2.loadResource("/r18", this.savedSongName, (byte) 24);
        }
        GameView2.loadResource("/r18", "trp_special.trp", (byte) 24);
    }

    /**
     * Loads the level file itself from /r17 into slot 23; for level 9_5 the name is m9_5.gdf.
     */
    private void playStageSound() {
        // levelFileName builds its name from the numbers, so the check below does not stop the
        // load.
        String audioFile = GameView.levelFileName(this.stageIndex, this.subStageIndex);
        if (audioFile != null) {
            GameView2.loadResource("/r17", audioFile, (byte) 23);
        }
    }

    /**
     * Reads the saved level data in a fixed order. Any change here has to match the writer field
     * for field, or every later field is read from the wrong place.
     */
    public void readHeaderAll(DataInputStream dis) throws IOException {
        this.readHeader(dis);
        Camera.readState(dis);
        this.readFog(dis);
        this.readSavedSprite(dis);
        this.readSavedSong(dis);
        this.readSavedTrack(dis);
        this.readSavedMusic(dis);
        this.readShakeState(dis);
        World.getInstance().readActors(dis);
        World.getInstance().readEnemies(dis);
        World.getInstance().readObjects(dis);
        World.getInstance().readTriggers(dis);
        ObjectManager.getInstance().read(dis);
    }

    /**
     * A flag, then four shorts only when the flag is true; with false the saved fields keep their
     * old values.
     */
    private void readShakeState(DataInputStream dis) throws IOException {
        this.hasSavedTimer = dis.readBoolean();
        if (this.hasSavedTimer) {
            this.savedX = dis.readShort();
            this.savedY = dis.readShort();
            this.savedWidth = dis.readShort();
            this.savedHeight = dis.readShort();
        }
    }

    /**
     * A short comes first; a positive short means a UTF string follows, and 0 or a negative short
     * means null and nothing more is read.
     */
    private void readSavedTrack(DataInputStream dis) throws IOException {
        // readUTF reads its own length, so the short only marks whether the string is present.
        this.savedTrackName = dis.readShort() > 0 ? dis.readUTF() : null;
    }

    private void readSavedSong(DataInputStream dis) throws IOException {
        this.savedSongName = dis.readShort() > 0 ? dis.readUTF() : null;
    }

    private void readSavedMusic(DataInputStream dis) throws IOException {
        this.savedMusicName = dis.readShort() > 0 ? dis.readUTF() : null;
    }

    /**
     * Also creates a new level map view every time, so the view exists even when the level has no
     * map name.
     */
    private void readSavedSprite(DataInputStream dis) throws IOException {
        this.savedSpriteName = dis.readShort() > 0 ? dis.readUTF() : null;
        // Replaces the previous view without releasing it; releaseSavedAudio is where resources
        // are let go.
        this.levelMapView = new LevelMapView();
    }

    /**
     * Loads the level map from /r13 and gives it both the default and the alternate palette;
     * without a name the view stays empty.
     */
    private void playSavedSong() {
        if (this.savedSpriteName == null) {
            return;
        }
        this.levelMapView.loadLevels("/r13", this.savedSpriteName);
        this.levelMapView.loadResources();
        this.levelMapView.setRenderer(Panel.getInstance().defaultPalette);
        this.levelMapView.setRenderer(Panel.getInstance().altPalette);
    }

    /**
     * Releases the level map's resources only when fromLoading is true, then drops the view and
     * its name in every case.
     */
    private void releaseSavedAudio(boolean fromLoading) {
        if (fromLoading && this.levelMapView != null) {
            this.levelMapView.releaseResources();
        }
        // After this the view stays null until readSavedSprite runs again, and the world code
        // calls it without a null check.
        this.levelMapView = null;
        this.savedSpriteName = null;
    }

    /**
     * Selection type 1 draws the chosen entry with the highlight palette, and every other type
     * with the default one. Returns what the level map reports for starting the level.
     */
    public boolean openLevelEntry(int selectId, byte selectType) {
        Palette palette;
        if (selectType == 1) {
            palette = Panel.getInstance().highlightPalette;
        } else {
            palette = Panel.getInstance().defaultPalette;
        }
        this.levelMapView.setRenderer(palette);
        return this.levelMapView.startLevel(selectId, selectType);
    }

    /**
     * Passes the finish request to the level map; the level map decides whether it happens.
     */
    public void finishLevel() {
        this.levelMapView.tryFinish();
    }

    /**
     * Releases the current level and clears stageIndex and subStageIndex. With fromLoading true,
     * the images, UI, HUD and cutscene are released too.
     */
    public void resetAll(boolean fromLoading) {
        GameView.pauseSound();
        // Clears the registry and the task, menu and loot state, so loadRecords fills them again
        // on the next load.
        this.resetSlots();
        this.resetMapView(true);
        this.clearFogState(true);
        World.getInstance().releaseActors(true);
        World.getInstance().releaseEnemies(true);
        World.getInstance().releaseObjects(true);
        Stage.get().reset(true);
        Particles.reset(true);
        ObjectManager.getInstance().reset(fromLoading);
        EffectManager.getInstance().reset(fromLoading);
        this.resetTextEffects(fromLoading);
        Tutorial.getInstance().reset(fromLoading);
        this.clearPanelState();
        this.releaseSavedAudio(true);
        ShopView.getInstance().release();
        // Only a full exit frees these shared images; switching between levels keeps them.
        if (fromLoading) {
            World.getInstance().releaseAll();
            Cutscene.getInstance().release();

            this.releaseImages();
            LevelController.getInstance().unloadUi();
            Hud.getInstance().release();
        }
        // With both at 0, the next openLevel always loads in full and saveLevel ignores the
        // cleared level.
        this.stageIndex = 0;
        this.subStageIndex = 0;
        // Asks the VM to collect the released images and data before the next level loads.
        System.gc();
    }

    /**
     * Lighter reset for reopening the same level: the actors and state are cleared, but the map
     * tiles, images and level numbers stay, so updateResume can skip the data loads.
     */
    private void resetBattle() {
        GameView.pauseSound();
        this.resetSlots();
        this.resetMapView(false);
        this.clearFogState(false);
        World.getInstance().releaseActors(false);
        World.getInstance().releaseEnemies(false);
        World.getInstance().releaseObjects(false);
        Stage.get().reset(false);
        Particles.reset(false);
        ObjectManager.getInstance().reset(false);
        EffectManager.getInstance().reset(false);
        this.resetTextEffects(false);
        Tutorial.getInstance().reset(false);
        this.releaseSavedAudio(false);
        ShopView.getInstance().release();
    }

    /**
     * Joins the numbers with an underscore, for example 9 and 5 give 9_5.
     */
    public static String levelKey(int stageId, int subStageId) {
        StringBuffer sb = new StringBuffer();
        sb.append(stageId);
        sb.append('_');
        sb.append(subStageId);
        return sb.toString();
    }

    /**
     * Adds the m prefix and .gdf suffix to the key, for example m9_5.gdf.
     */
    public static String levelFileName(int stageId, int subStageId) {
        StringBuffer sb = new StringBuffer();
        sb.append("m");
        sb.append(GameView.levelKey(stageId, subStageId));
        sb.append(".gdf");
        return sb.toString();
    }

    /**
     * Builds the map view with 16 by 16 cells on a full-screen viewport.
     */
    private void initMapView() {
        this.viewport = new Rect(0, 0, Screen.width, Screen.height);
        this.mapView = new MapView(16, 16);
        this.mapView.setView(this.viewport);
        // Actors reach the map through this static field, so it must be set before any actor is
        // created.
        Actor.map = this.mapView;
    }

    /**
     * Two UTF names, then the two row bounds as shorts, in the order the level data stores them.
     */
    private void readHeader(DataInputStream dis) throws IOException {
        this.mapImageName = dis.readUTF();
        this.mapFileName = dis.readUTF();
        this.mapStart = dis.readShort();
        this.mapEnd = dis.readShort();
    }

    /**
     * Loads both map resources from /r5 in a single call; objs keeps the order of ids.
     */
    private void loadMapInfo() {
        ResourcePack loader = new ResourcePack("/r5", false);
        String[] ids = new String[2];
        ids[0] = this.mapImageName;
        ids[1] = this.mapFileName;
        Resource[] objs = loader.loadAll(ids);
        // Cuts the tile image into 16 by 16 frames to match the map view's cell size.
        this.mapImage = FrameStrip.cells(objs[0].toImage(), 16, 16);
        // MapLoader returns the layers, and only the first one is used.
        this.mapTiles = MapLoader.load(objs[1])[0];
    }

    /**
     * Gives the map view its tiles, then sets up a row buffer unless both bounds are negative.
     */
    private void drawMap() {
        this.mapView.setTiles(this.mapImage, this.mapTiles);
        // Both bounds negative: the map view gets no buffer.
        if (this.mapStart < 0 && this.mapEnd < 0) {
            this.mapView.setBuffer(null);
        } else {
            int bufferWidth = Screen.width;
            // Both 0 means all rows. The rewritten values are stored, so a later drawMap on resume
            // computes the same range.
            if (this.mapStart == 0 && this.mapEnd == 0) {
                this.mapStart = 0;
                this.mapEnd = (short) (this.mapView.getRowCount() - 1);
            }
            int cellHeight = this.mapView.getCellHeight();
            // Height of the buffered rows. For example 20 rows of 16-pixel cells give 320.
            int bufferHeight = (this.mapEnd - this.mapStart + 1) * cellHeight;
            // Clamped to the screen, so on a 240-high screen those 320 become 240.
            bufferHeight = Math.min(bufferHeight, Screen.height);
            this.mapRegion = new MapBuffer(bufferWidth, bufferHeight);
            this.mapView.setBuffer(this.mapRegion);
            this.mapView.setRowRange(this.mapStart, this.mapEnd);
            System.out.println(new StringBuffer().append("\u5730\u56feBuf\u9ad8 = ").append(bufferHeight).toString());
        }
    }

    /**
     * A full reset drops the tiles and frees the map view; both kinds of reset put the viewport
     * back to its initial size.
     */
    private void resetMapView(boolean fromLoading) {
        if (fromLoading) {
            this.mapImage = null;
            this.mapTiles = null;
            this.mapView.release();
            this.mapRegion = null;
        }
        // Undoes any shrinking by fitViewport, which runs again at the next session start.
        this.viewport.reset();
    }

    /**
     * On screen models 12 and 13 only, the viewport is shrunk and centred when the map is smaller
     * than the screen. For example a 160-wide map on a 240-wide screen gives width 160 at x 40.
     */
    public void fitViewport() {
        // On every other model the viewport keeps the full screen.
        if (Screen.model == 13 || Screen.model == 12) {
            int viewportX = 0;
            int viewportY = 0;
            int viewportW = Screen.width;
            int viewportH = Screen.height;
            int mapW = this.mapView.getRight() - this.mapView.getLeft();
            // Each axis is checked separately, so a map can be narrower than the screen but still
            // as tall.
            if (mapW < viewportW) {
                viewportW = mapW;
                viewportX = (Screen.width - viewportW) / 2;
            }
            int mapH = this.mapView.getPixelHeight();
            if (mapH < viewportH) {
                viewportH = mapH;
                viewportY = (Screen.height - viewportH) / 2;
            }
            this.viewport.setPosition(viewportX, viewportY);
            this.viewport.setSize(viewportW, viewportH);
        }
    }

    /**
     * The second flag is read only when the first is true; otherwise fogFlag keeps its earlier
     * value.
     */
    private void readFog(DataInputStream dis) throws IOException {
        this.hasFog = dis.readBoolean();
        if (this.hasFog) {
            this.fogFlag = dis.readBoolean();
        }
    }

    /**
     * Creates the fog only when the level has fog and its second flag is set too.
     */
    private void initFogEffect() {
        if (!this.hasFog) {
            return;
        }
        if (this.fogFlag) {
            // Sized by the viewport height at load time, which is before fitViewport can shrink
            // the viewport.
            this.fogEffect = Fog.create(this.viewport.getHeight());
            this.fogEffect.setColors(1214599, 3625040);
        }
    }

    /**
     * Always drops the fog; the argument is not read.
     */
    private void clearFogState(boolean fromLoading) {
        this.fogEffect = null;
    }

    /**
     * Does nothing when the level has no fog.
     */
    private void paintFog(Graphics g) {
        if (this.fogEffect != null) {
            this.fogEffect.paint(g);
        }
    }

    /**
     * Turns a built level into a running session. The order matters: snapshot and save point, boss
     * bar, camera, player, counters, viewport, minimap, one world update, music and then the
     * fade-in.
     */
    private void startLevelSession() {
        // Clears the key that ended loading so that it does not act in the first frame of play.
        Input.keys.clear();
        this.resetFadeState();
        this.hideBarState();
        this.disableShake();
        this.resetShakeTimer();
        Intermission.getInstance().reset();
        // The save point id comes from the snapshot; only restartFromSelected passes a snapshot
        // with a non-zero one.
        this.selectedItemId = this.savedState.savePointId;
        // When that save point exists in the stage it is put back into its restored form.
        SavePoint savePoint = this.getActiveEvent();
        if (savePoint != null) {
            savePoint.restore();
        }
        // Clears any pending portal so that updateWorldState runs in full again.
        this.pendingId = 0;
        // The boss bar is positioned only when loadPanelState loaded it, and that too depends on
        // bossBarHidden.
        if (World.getInstance().isBossLevel()) {
            World.getInstance().startBoss();
            if (!World.getInstance().bossBarHidden) {
                this.initSaveFlow();
            }
        }
        // Both are set directly, so prevPlayState does not keep the value from the last session.
        this.playState = 1;
        this.prevPlayState = 1;
        // Each session gets a fresh camera, sharing the viewport, map view and shaker.
        this.sceneRunner = new Camera(this.viewport, this.mapView, this.shaker);
        PlayScreen player = World.getInstance().player;
        boolean shouldCentre = World.getInstance().followPlayer;
        // The player is placed from the snapshot; the second argument says whether the camera
        // follows the player.
        player.start(this.savedState, shouldCentre);
        // Without following and without a saved actor, no target is set here for the new camera.
        if (World.getInstance().followPlayer) {
            this.sceneRunner.follow(player, true);
        } else if (this.hasSavedTimer) {
            // The saved shorts select the actor, and savedHeight is passed to its loadLevel.
            Actor startSprite = World.getInstance().findActor(this.savedX, this.savedY, this.savedWidth);
            startSprite.loadLevel(this.savedHeight);
            this.sceneRunner.follow(startSprite, true);
        }
        Hud.getInstance().reset();
        player.applyLevelBonus();
        // Entering a level already moves the continue point and the remembered sub stage.
        this.applyLevelCounters(this.stageIndex, this.subStageIndex);
        // Runs after the camera is created and before the first world update in checkStageEvents.
        this.fitViewport();
        this.initView();
        // Runs one world update now, before the fade-in starts drawing.
        this.checkStageEvents();
        this.mapView.start();
        // Plays the stage song, entry 0 of soundNames, with position -1.
        GameView.playMainSound(GameView.soundNames(this.stageIndex, this.subStageIndex)[0], -1);
        LevelController.getInstance().notifyAllAndRefresh();
        // Switches to state 16; state 2 follows when the opening transition ends.
        this.startFadeIn();
        Tutorial.getInstance().start();
        // Runs after Tutorial.start, so its mode 2 setting is the last word for the listed levels.
        this.checkRewardEvent();
    }

    /**
     * Sets tutorial mode 2 on levels 9_5, 11_5, 11_6 and 2_1.
     */
    private void checkRewardEvent() {
        // && binds tighter than ||, so each pair of tests is one level.
        if (this.stageIndex == 9 && this.subStageIndex == 5 || this.stageIndex == 11 && this.subStageIndex == 5 || this.stageIndex == 11 && this.subStageIndex == 6 || this.stageIndex == 2 && this.subStageIndex == 1) {
            Tutorial.getInstance().setMode((byte) 2);
        }
    }

    /**
     * True when both numbers match the loaded level; after resetAll that is only 0 and 0.
     */
    public boolean isCurrentLevel(int selectId, int selectType) {
        return this.stageIndex == selectId && this.subStageIndex == selectType;
    }

    public boolean isStateOne() {
        return this.getState() == 1;
    }

    public boolean isStateTwo() {
        return this.getState() == 2;
    }

    /**
     * Loads a png and a sprite for each id from one pack and stores them at slot id minus 1; an
     * empty id list loads nothing. Ids must be between 1 and the array length.
     */
    public static void loadShots(String resName, String resKey, short[] ids, Image[] images, SpriteData[] sprites) {
        int count = ids.length;
        if (count > 0) {
            ResourcePack loader = new ResourcePack(resName, false);
            // The names alternate, for example ids {3, 5} with key shot give shot3.png,
            // shot3.sprite, shot5.png, shot5.sprite.
            String[] names = new String[count * 2];
            for (int i = 0; i < count; ++i) {
                names[i * 2] = new StringBuffer().append(resKey).append(ids[i]).append(".png").toString();
                names[i * 2 + 1] = new StringBuffer().append(resKey).append(ids[i]).append(".sprite").toString();
            }
            Resource[] objs = loader.loadAll(names);
            for (int j = 0; j < count; ++j) {
                // Id 3 goes to slot 2, so the arrays are 1-based by id.
                int slot = ids[j] - 1;
                images[slot] = objs[j * 2].toImage();
                sprites[slot] = new SpriteData(objs[j * 2 + 1]);
            }
        }
    }

    /**
     * Shakes this view's viewport with the shared shaker, which the camera also holds.
     */
    public void startShake(int strength, boolean withVibration) {
        GameView.applyShake(this.shaker, this.viewport, strength, withVibration);
    }

    /**
     * Points the shaker at the view, sets the strength and starts it, optionally with vibration.
     */
    public static void applyShake(Shaker shaker, Rect view, int strength, boolean withVibration) {
        shaker.setView(view);
        shaker.setStrength(strength);
        shaker.start();
        if (withVibration) {
            // The vibration lasts the shake's length in frames times the milliseconds per frame;
            // for example 10 frames at 50 ms give 500.
            GameView.vibrate(Shaker.getDuration() * Input.frameMillis);
        }
    }

    public void resetShakeTimer() {
        this.shaker.stop();
    }

    /**
     * Vibrates only when Settings.soundOn is set.
     */
    public static void vibrate(int duration) {
        if (Settings.soundOn) {
            Vibrator.getInstance().vibrate(duration);
        }
    }

    /**
     * Defaults for a new game: continue from level 1_3, the level where isSaveAllowed bars saving,
     * and the remembered sub stages 2, 2, 2 and 1.
     */
    public void resetCounters() {
        this.continueStage = 1;
        this.continueSubStage = 3;
        this.stage9SubStage = 2;
        this.stage10SubStage = 2;
        this.stage11SubStage = 2;
        this.stage12SubStage = 1;
    }

    /**
     * Six ints in this order; writeCounters writes them in the same order.
     */
    public void readCounters(DataInputStream dis) throws IOException {
        this.continueStage = dis.readInt();
        this.continueSubStage = dis.readInt();
        this.stage9SubStage = dis.readInt();
        this.stage10SubStage = dis.readInt();
        this.stage11SubStage = dis.readInt();
        this.stage12SubStage = dis.readInt();
    }

    /**
     * Must stay in the order readCounters reads.
     */
    public void writeCounters(DataOutputStream dos) throws IOException {
        dos.writeInt(this.continueStage);
        dos.writeInt(this.continueSubStage);
        dos.writeInt(this.stage9SubStage);
        dos.writeInt(this.stage10SubStage);
        dos.writeInt(this.stage11SubStage);
        dos.writeInt(this.stage12SubStage);
    }

    /**
     * Records progress when a level is entered or saved: the continue point moves on sub stage 1
     * of stages 1, 2, 3 and 8, and stages 9 to 12 remember their last ordinary sub stage.
     */
    public void applyLevelCounters(int stageId, int subStageId) {
        switch (stageId) {
            case 1: {
                if (subStageId == 1) {
                    // continueStage and continueSubStage are what continueGame starts from, and only the first
                    // sub stage of these stages sets them.
                    this.continueStage = 1;
                    this.continueSubStage = 1;
                    MenuScreen.getInstance().refreshItems();
                }
                break;
            }
            case 2: {
                if (subStageId == 1) {
                    this.continueStage = 2;
                    this.continueSubStage = 1;
                    MenuScreen.getInstance().refreshItems();
                }
                break;
            }
            case 3: {
                if (subStageId == 1) {
                    this.continueStage = 3;
                    this.continueSubStage = 1;
                    MenuScreen.getInstance().refreshItems();
                }
                break;
            }
            // Stage 8 moves the continue point without refreshing the menu items.
            case 8: {
                if (subStageId == 1) {
                    this.continueStage = 8;
                    this.continueSubStage = 1;
                }
                break;
            }
            // Sub stage 5 is not remembered, so a later call with 0 never resolves to it.
            case 9: {
                if (subStageId != 5) {
                    this.stage9SubStage = subStageId;
                }
                break;
            }
            // Sub stages 5 and 6 are not remembered.
            case 10: {
                if (subStageId != 6 && subStageId != 5) {
                    this.stage10SubStage = subStageId;
                }
                break;
            }
            case 11: {
                if (subStageId != 6 && subStageId != 5) {
                    this.stage11SubStage = subStageId;
                }
                break;
            }
            // Every sub stage of stage 12 is remembered.
            case 12: {
                this.stage12SubStage = subStageId;
                break;
            }
            default:
                break;
        }
    }

    // A sub stage of 0 means the last one remembered for that stage.
    public int resolveSubStage(int stageId, int subStageId) {
        int result = subStageId;
        // For example stage 10 with stored 3 gives 3. Stages outside 9 to 12 return 0 unchanged.
        if (subStageId == 0) {
            switch (stageId) {
                case 9: {
                    result = this.stage9SubStage;
                    break;
                }
                case 10: {
                    result = this.stage10SubStage;
                    break;
                }
                case 11: {
                    result = this.stage11SubStage;
                    break;
                }
                case 12: {
                    result = this.stage12SubStage;
                    break;
                }
                default:
                    break;
            }
        }
        return result;
    }

    /**
     * True while a portal transition is pending; updateWorldState uses it to freeze most of the
     * world.
     */
    public boolean hasPendingEvent() {
        return this.pendingId > 0;
    }

    /**
     * Looks the door up among the stage's doors by id; the result is cast to Door.
     */
    public Door getPortal(short id) {
        return (Door) Stage.get().find(Stage.DOOR, id);
    }

    /**
     * Returns false only for a closed door. A door to the loaded level moves the player to its
     * entry; any other saves progress for the target level and starts the transition there.
     */
    public boolean enterPortal(short id) {
        Door portal = this.getPortal(id);
        // The door must exist; the result is used without a null check.
        if (!portal.isOpen()) {
            return false;
        }
        int stage = portal.getStage();
        int subStage = this.resolveSubStage(stage, portal.getSubStage());
        World world = World.getInstance();
        // Sub stage 0 on the door is resolved first, so a door to the current level compares the
        // real sub stage.
        if (this.isCurrentLevel(stage, subStage)) {
            int entry = portal.getEntry();
            world.player.loadLevel(entry);
        } else {
            // Remembered so that enterPendingPortal can read the door again once the fade ends.
            this.pendingId = id;
            // Saves with the destination's numbers, so applyLevelCounters records the level being
            // entered.
            this.saveLevel(stage, subStage);
            // Boss levels fade out at once; other levels show the level-recorded notice first, and
            // that notice starts the same fade.
            if (world.isBossLevel()) {
                this.startFadeOutToPortal();
            } else {
                this.showRecordNotice();
            }
        }
        return true;
    }

    /**
     * The dimmed map behind the shop and bag screens.
     */
    public void drawBackground(Graphics g) {
        this.paintWorld(g);
        Panel.fillArea(g, 0, 60);
    }

    /**
     * Called every frame a shop action runs (LevelController state 2). The shop reads its own exit
     * key (SELECT) and GameView2 answers the paused notice before any update, so nothing is left
     * to do. (Pressing GameView2's right button here would lock input: the shop's closing slide
     * does not draw that button, so its press would never end.)
     */
    public void handleExitKey() {
    }

    /**
     * Returns from a dialog or page to play: GameView2 goes to its state 8 and this view to state
     * 2.
     */
    public void closeGameDialog() {
        GameView2.getInstance().fromPause = false;
        GameView2.getInstance().changeState((byte) 8);
        this.setState((byte) 2);
    }

    /**
     * Leaves the level for GameView2's state 4: saves progress, releases everything and clears the
     * pause and confirm flags.
     */
    public void exitToMenu() {
        // Saves before the reset, since resetAll clears the level numbers that saveCurrentLevel
        // reads.
        this.saveCurrentLevel();
        // true also frees images, UI and HUD, which are not needed outside a level.
        this.resetAll(true);
        GameView2.getInstance().confirmReturn = false;
        GameView2.getInstance().aborted = false;
        GameView2.getInstance().fromPause = false;
        GameView2.getInstance().pauseMenuShown = false;
        GameView2.getInstance().changeState((byte) 4);
    }

    /**
     * Stores the reference itself; the next startLevelSession reads it.
     */
    public void setPendingSnapshot(PlayerData c) {
        this.savedState = c;
    }

    /**
     * Starts a level at a given entry, with health, flags, lives and save point cleared in the
     * last saved state.
     */
    public void startLevelAt(int stageId, int subStageId, int entry) {
        GameView2.getInstance().releaseScreen();
        // Starts from the last saved state, so values not cleared below carry over.
        PlayerData position = Settings.getInstance().getLastState();
        position.health = 0;
        position.flags = 0;
        position.lives = 0;
        position.entryId = (short) entry;
        position.savePointId = 0;
        this.setPendingSnapshot(position);
        this.openLevel(stageId, subStageId);
    }

    public void startLevel(int stageId, int subStageId) {
        this.startLevelAt(stageId, subStageId, -1);
    }

    /**
     * Runs when the closing transition of a portal ends, and opens the door's target level.
     */
    public void enterPendingPortal() {
        Door portal = this.getPortal(this.pendingId);
        int stage = portal.getStage();
        int subStage = portal.getSubStage();
        int entry = portal.getEntry();
        // Sub stage 0 on the door becomes the remembered one, as in enterPortal.
        int resolved = this.resolveSubStage(stage, subStage);
        PlayerData position = Settings.getInstance().getLastState();
        position.health = 0;
        position.flags = 0;
        position.lives = 0;
        position.entryId = (short) entry;
        position.savePointId = 0;
        this.setPendingSnapshot(position);
        this.openLevel(stage, resolved);
    }

    /**
     * Restarts the loaded level at the entry used by this session, with lives cleared to 0 like
     * the other starts.
     */
    public void restartLevel() {
        GameView2.getInstance().changeState((byte) 8);
        PlayerData position = Settings.getInstance().getLastState();
        position.health = 0;
        position.flags = 0;
        position.lives = 0;
        // Keeps the entry the player came in by, not the save point.
        position.entryId = this.savedState.entryId;
        position.savePointId = 0;
        this.setPendingSnapshot(position);
        this.openLevel(this.stageIndex, this.subStageIndex);
    }

    /**
     * A retry costs one life. Without an active save point the level restarts at its entry;
     * otherwise it restarts from the snapshot taken at the save point.
     */
    public void retryLevel() {
        // The life is taken first, so the restart below reads the lower count.
        World.getInstance().player.lives.subtract(1);
        // Depends on selectedItemId finding a save point in the stage.
        if (this.getActiveEvent() == null) {
            this.restartFromCheckpoint();
        } else {
            this.restartFromSelected();
        }
    }

    /**
     * Restarts at this session's entry, keeping the player's current lives.
     */
    public void restartFromCheckpoint() {
        PlayScreen player = World.getInstance().player;
        PlayerData position = Settings.getInstance().getLastState();
        position.health = 0;
        position.flags = 0;
        // Unlike the other starts, lives keep the value after the retry's subtraction.
        position.lives = player.lives.getValue();
        position.entryId = this.savedState.entryId;
        position.savePointId = 0;
        this.setPendingSnapshot(position);
        this.openLevel(this.stageIndex, this.subStageIndex);
    }

    /**
     * The restart gets a new PlayerData built from the stored snapshot, so that snapshot remains
     * for the next retry.
     */
    public void restartFromSelected() {
        this.setPendingSnapshot(new PlayerData(this.pendingSnapshot));
        this.openLevel(this.stageIndex, this.subStageIndex);
    }

    /**
     * Starts the level stored as the continue point, at its default entry.
     */
    public void continueGame() {
        this.startLevel(this.continueStage, this.continueSubStage);
    }

    /**
     * Fills the registry and records during loading. Each data file (events, tasks, titles) is
     * loaded before the matching saved record.
     */
    public void loadRecords() {
        // The last-level record is loaded before anything else.
        Settings.getInstance().loadRecord("lastLevel", (byte) 6);
        Registry.getInstance().add(LevelController.getInstance());
        Registry.getInstance().add(Tasks.getInstance());
        Registry.getInstance().add(Loot.getInstance());
        // Registry.apply runs after the event data is loaded and before the saved events record.
        GameView2.loadResource("/r15", "EventData.std", (byte) 20);
        Registry.getInstance().apply();
        Settings.getInstance().loadRecord("events", (byte) 1);
        GameView2.loadResource("/r15", "TaskData.std", (byte) 21);
        Settings.getInstance().loadRecord("tasks", (byte) 2);
        GameView2.loadResource("/r15", "TitleData.std", (byte) 22);
        Settings.getInstance().loadRecord("title", (byte) 4);
        MenuScreen.getInstance().load();
        Settings.getInstance().loadRecord("bag", (byte) 3);
        Settings.getInstance().loadRecord("jiaoCheng", (byte) 5);
    }

    /**
     * Clears the registry and resets tasks, menu and loot, so loadRecords starts from an empty
     * state.
     */
    private void resetSlots() {
        Registry.getInstance().clear();
        Tasks.getInstance().reset();
        MenuScreen.getInstance().init();
        Loot.getInstance().reset();
    }

    /**
     * Saves with the loaded level's numbers; does nothing when no level is loaded.
     */
    public void saveCurrentLevel() {
        this.saveLevel(this.stageIndex, this.subStageIndex);
    }

    /**
     * Saves the player and all records and then marks a save as present.
     */
    public void saveLevel(int stageId, int subStageId) {
        // 0 and 0 is the cleared state after resetAll, so nothing is written.
        if (stageId == 0 && subStageId == 0) {
            return;
        }
        this.savePlayerState();
        // Counters are moved on before the records are written, so the continue point in the save
        // matches.
        this.applyLevelCounters(stageId, subStageId);
        Settings.getInstance().saveRecord("lastLevel", (byte) 6);
        Settings.getInstance().saveRecord("events", (byte) 1);
        Settings.getInstance().saveRecord("tasks", (byte) 2);
        Settings.getInstance().saveRecord("bag", (byte) 3);
        Settings.getInstance().saveRecord("title", (byte) 4);
        Settings.getInstance().saveRecord("jiaoCheng", (byte) 5);
        Settings.getInstance().setModified(true);

        // Written last, after setModified, so the presence mark follows the other records.
        Settings.getInstance().saveRecord("hasRecord", (byte) 9);
    }

    /**
     * Stores the player's captured state as the last state that later level starts build on.
     */
    public void savePlayerState() {
        PlayerData position = World.getInstance().player.captureState();
        Settings.getInstance().setLastState(position);
    }

    /**
     * Puts the stage in the upper bits and the sub stage in the low four, for example 9 and 5 give
     * 144 + 5 = 149. Sub stages 16 and above would overlap the next stage's keys.
     */
    public static int packLevelKey(int stageId, int subStageId) {
        return (stageId << 4) + subStageId;
    }

    /**
     * Starts a script command once. checkCommand is then polled each frame until it returns true.
     */
    public void applyCommand(Command command) {
        switch (command.type) {
            case 3: {
                this.setupBar(command);
                break;
            }
            case 5: {
                this.openSelectedMode(command);
                break;
            }
            case 6: {
                this.setFrameCount(command);
                break;
            }
            case 7: {
                this.runStageAction(command);
                break;
            }
            case 10: {
                this.runStageCommand(command);
                break;
            }
            case 12: {
                this.spawnCommand(command);
                break;
            }
            case 13: {
                this.spawnCommand2(command);
                break;
            }
            case 14: {
                this.applyEventCommand(command);
                break;
            }
            case 15: {
                this.spawnSceneCommand(command);
                break;
            }
            case 16: {
                this.runSceneCommand(command);
                break;
            }
            case 18: {
                this.spawnTileCommand(command);
                break;
            }
            case 19: {
                this.spawnBgCommand(command);
                break;
            }
            case 20: {
                this.setEffectCommand(command);
                break;
            }
            case 21: {
                this.setShotCommand(command);
                break;
            }
            case 22: {
                this.setFlagCommand(command);
                break;
            }
            case 23: {
                this.setNullCommand(command);
                break;
            }
            case 28: {
                this.showDialogCommand(command);
                break;
            }
            case 30: {
                this.setSpriteCommand(command);
                break;
            }
            case 31: {
                this.setDialogCommand(command);
                break;
            }
            // Types without a case (1, 2, 4, 8, 9, 11 and others) need no start work here.
            default:
                break;
        }
    }

    /**
     * Polled each frame after applyCommand and returns true when the command is done. Types
     * without a case count as done at once.
     */
    public boolean checkCommand(Command command) {
        boolean finished = false;
        switch (command.type) {
            case 1: {
                finished = this.updateFadeIn(command);
                break;
            }
            case 2: {
                finished = this.updateFadeOut(command);
                break;
            }
            case 3: {
                finished = this.updateBar(command);
                break;
            }
            case 5: {
                finished = this.isLevelMapDone(command);
                break;
            }
            case 6: {
                finished = this.tickFrameCount(command);
                break;
            }
            case 7: {
                finished = this.isStageDone(command);
                break;
            }
            case 10: {
                finished = this.isCommandDone(command);
                break;
            }
            // Type 11 always returns false here.
            case 11: {
                break;
            }
            case 12: {
                finished = this.checkTileCommand(command);
                break;
            }
            case 13: {
                finished = this.checkTileCommand2(command);
                break;
            }
            case 14: {
                finished = this.checkSpawnCommand(command);
                break;
            }
            case 15: {
                finished = this.isSceneCommandDone(command);
                break;
            }
            case 16: {
                finished = this.checkRunSceneCommand(command);
                break;
            }
            case 18: {
                finished = this.checkTileSpawnCommand(command);
                break;
            }
            case 19: {
                finished = this.checkBgCommand(command);
                break;
            }
            case 20: {
                finished = this.checkEffectCommand(command);
                break;
            }
            case 21: {
                finished = this.checkShotCommand(command);
                break;
            }
            case 22: {
                finished = this.checkFlagCommand(command);
                break;
            }
            case 23: {
                finished = this.checkSetNullCommand(command);
                break;
            }
            case 30: {
                finished = this.checkSpriteCommand(command);
                break;
            }
            case 31: {
                finished = this.checkSetDialogCommand(command);
                break;
            }
            // Includes type 28, whose category change finishes on the first poll.
            default: {
                finished = true;
                break;
            }
        }
        return finished;
    }

    /**
     * args[0] is the target bar height and args[1] the step added per poll.
     */
    public Command makeFadeInCommand(int count, int delta) {
        Command command = new Command();
        command.type = 1;
        command.args = new int[2];
        command.args[0] = count;
        command.args[1] = delta;
        return command;
    }

    /**
     * Grows the letterbox bars by the step until the target is reached, then snaps to it. For
     * example target 40 with step 8 finishes on the fifth poll.
     */
    private boolean updateFadeIn(Command command) {
        int count = command.args[0];
        int delta = command.args[1];
        this.fadeAlpha += delta;
        // Snapping to the target keeps the bars from overshooting when the step does not divide
        // it.
        if (this.fadeAlpha >= count) {
            this.fadeAlpha = (byte) count;
            return true;
        }
        return false;
    }

    /**
     * args[0] is the target height the bars shrink to, and args[1] the step taken away per poll.
     */
    public Command makeFadeOutCommand(int count, int delta) {
        Command command = new Command();
        command.type = 2;
        command.args = new int[2];
        command.args[0] = count;
        command.args[1] = delta;
        return command;
    }

    /**
     * Shrinks the bars toward the target, for example from 40 down to 0 in 4 polls with step 10.
     */
    private boolean updateFadeOut(Command command) {
        int count = command.args[0];
        int delta = command.args[1];
        this.fadeAlpha -= delta;
        if (this.fadeAlpha <= count) {
            this.fadeAlpha = (byte) count;
            return true;
        }
        return false;
    }

    /**
     * Removes the bars when a session starts.
     */
    private void resetFadeState() {
        this.fadeAlpha = 0;
    }

    // Letterbox bars closing in from the top and bottom of the viewport.
    private void paintTransition(Graphics g) {
        // Nothing is drawn at height 0.
        if (this.fadeAlpha > 0) {
            int top = this.viewport.getY();
            int bottom = top + this.viewport.getHeight();
            g.setColor(0);
            // The top bar covers the border above the viewport plus fadeAlpha rows of it. With
            // viewport y 0 and fadeAlpha 40 it is 40 high.
            g.fillRect(0, 0, Screen.width, this.fadeAlpha + top);
            // The bottom bar starts fadeAlpha above the viewport's bottom edge and reaches the
            // bottom of the screen.
            g.fillRect(0, bottom - this.fadeAlpha, Screen.width, this.fadeAlpha + Screen.height - bottom);
        }
    }

    /**
     * args[0] is the value passed to fillArea, args[1] the step (read by updateBar) and args[2]
     * the direction; progress starts at 0.
     */
    private void setupBar(Command command) {
        this.barValue = command.args[0];
        this.barFlag = Command.toBool(command.args[2]);
        this.barProgress = 0;
        this.barVisible = true;
    }

    /**
     * Advances progress by the step each poll. For example step 10 finishes on the tenth poll; at
     * 100 the bar hides and the command is done.
     */
    private boolean updateBar(Command command) {
        int count = command.args[1];
        this.barProgress += count;
        if (this.barProgress >= 100) {
            this.barProgress = 100;
            this.barVisible = false;
            return true;
        }
        return false;
    }

    private void hideBarState() {
        this.barVisible = false;
    }

    /**
     * With barFlag the filled share grows with progress; without it, it shrinks from 100.
     */
    private void paintBarCommand(Graphics g) {
        if (this.barVisible) {
            // 100 minus progress reverses the direction for the same step.
            if (this.barFlag) {
                Panel.fillArea(g, this.barValue, this.barProgress);
            } else {
                Panel.fillArea(g, this.barValue, 100 - this.barProgress);
            }
        }
    }

    /**
     * args[0] is the level map entry that command type 5 opens.
     */
    public Command makeLevelMapCommand(int result) {
        Command command = new Command();
        command.type = 5;
        command.args = new int[1];
        command.args[0] = result;
        return command;
    }

    /**
     * Opens the entry with selection type 3, which gets the default palette.
     */
    private void openSelectedMode(Command command) {
        this.openLevelEntry(command.args[0], (byte) 3);
    }

    /**
     * Updates the level map itself on each poll, and is done once the map is no longer active.
     */
    private boolean isLevelMapDone(Command command) {
        this.levelMapView.update();
        return !this.levelMapView.isActive();

    }

    /**
     * args[0] is the shop category that command type 28 sets.
     */
    public Command makeDialogCommand(int state) {
        Command command = new Command();
        command.type = 28;
        command.args = new int[1];
        command.args[0] = state;
        return command;
    }

    private void showDialogCommand(Command command) {
        int state = command.args[0];
        ShopView.getInstance().setCategory(state);
    }

    /**
     * args[0] is the number of polls to wait.
     */
    public Command makeCounterCommand(int count) {
        Command command = new Command();
        command.type = 6;
        command.args = new int[1];
        command.args[0] = count;
        return command;
    }

    private void setFrameCount(Command command) {
        this.stepCounter = command.args[0];
    }

    /**
     * For example 3 is done on the third poll; 0 or a negative count is done on the first.
     */
    private boolean tickFrameCount(Command command) {
        boolean done = false;
        --this.stepCounter;
        if (this.stepCounter <= 0) {
            done = true;
        }
        return done;
    }

    /**
     * args[0] is the stage action that runStageAction carries out.
     */
    public Command makeStageCommand(short actionId) {
        Command command = new Command();
        command.type = 7;
        command.args = new int[1];
        command.args[0] = actionId;
        return command;
    }

    /**
     * Action 1 switches GameView2 to its state 20, 2 switches this view to state 3, and 3 to 5
     * open hint kinds 6 to 8. Other ids do nothing.
     */
    private void runStageAction(Command command) {
        short actionId = (short) command.args[0];
        if (actionId == 1) {
            GameView2.getInstance().changeState((byte) 20);
        } else if (actionId == 2) {
            this.setState((byte) 3);
        } else if (actionId == 3) {
            this.setHintMode((byte) 6);
        } else if (actionId == 4) {
            this.setHintMode((byte) 7);
        } else if (actionId == 5) {
            this.setHintMode((byte) 8);
        }
    }

    /**
     * Stage actions finish on their first poll.
     */
    private boolean isStageDone(Command command) {
        return true;
    }

    /**
     * args[0] is resolved through the script variables before it is passed to Stage.fire.
     */
    private void runStageCommand(Command command) {
        int state = GameView.resolveIntVar(command.args[0]);
        Stage.get().fire(state);
    }

    private boolean isCommandDone(Command command) {
        return true;
    }

    /**
     * Arguments for an effect placed at a point: kind, id, x, y, layer and loop count.
     */
    public Command makeTileCommand(int ownerType, int actionId, int arg1, int arg2, int arg3, int group) {
        Command command = new Command();
        command.type = 12;
        command.args = new int[6];
        command.args[0] = ownerType;
        command.args[1] = actionId;
        command.args[2] = arg1;
        command.args[3] = arg2;
        command.args[4] = arg3;
        command.args[5] = group;
        return command;
    }

    /**
     * Spawns an effect at a point, gives it its id for later lookup, and sets its loop count.
     */
    private void spawnCommand(Command command) {
        int ownerType = command.args[0];
        int actionId = command.args[1];
        int x = command.args[2];
        int y = command.args[3];
        int layer = command.args[4];
        int sequence = command.args[5];
        // A loop count of 0 is raised to 1 for the effect, but the completion check still reads
        // the 0 in args.
        if (sequence == 0) {
            sequence = 1;
        }
        // The kind and layer are cast to bytes for EffectManager.
        Effect effect = EffectManager.getInstance().spawn((byte) ownerType, (byte) layer, x, y);
        effect.setId(actionId);
        effect.setLoops(sequence);
    }

    private boolean checkTileCommand(Command command) {
        return this.checkTileCommandTarget(command);
    }

    // A looping effect counts as done at once; a finite one when it is gone.
    private boolean checkTileCommandTarget(Command command) {
        // Counts -1 and 0 are done on the first poll; any other count waits until no effect with
        // this kind and id is found any more.
        int sequence = command.args[5];
        if (sequence != -1 && sequence != 0) {
            int ownerType = command.args[0];
            int actionId = command.args[1];
            if (EffectManager.getInstance().find(ownerType, actionId) == null) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Arguments for an effect attached to an actor: kind, id, the three values that find the
     * actor, layer and loop count.
     */
    public Command makeSpawnCommand(int ownerType, int actionId, int arg1, int arg2, int arg3, int group, int offset) {
        Command command = new Command();
        command.type = 13;
        command.args = new int[7];
        command.args[0] = ownerType;
        command.args[1] = actionId;
        command.args[2] = arg1;
        command.args[3] = arg2;
        command.args[4] = arg3;
        command.args[5] = group;
        command.args[6] = offset;
        return command;
    }

    /**
     * Like spawnCommand, but the effect is spawned on the actor found by args[2] to args[4].
     */
    private void spawnCommand2(Command command) {
        int ownerType = command.args[0];
        int actionId = command.args[1];
        int owner1 = command.args[2];
        int owner2 = command.args[3];
        int owner3 = command.args[4];
        int layer = command.args[5];
        int loops = command.args[6];
        if (loops == 0) {
            loops = 1;
        }
        // The actor lookup uses the same three values as findCommandActor.
        Actor owner = World.getInstance().findActor(owner1, owner2, owner3);
        Effect effect = EffectManager.getInstance().spawnOn((byte) ownerType, (byte) layer, owner);
        effect.setId(actionId);
        effect.setLoops(loops);
    }

    private boolean checkTileCommand2(Command command) {
        return this.checkTileCommandTarget(command);
    }

    /**
     * args[0] to args[2] are the three values that find the actor the camera will follow.
     */
    public Command makeEventCommand(int remain, int phase, int flag) {
        Command command = new Command();
        command.type = 14;
        command.args = new int[3];
        command.args[0] = remain;
        command.args[1] = phase;
        command.args[2] = flag;
        return command;
    }

    /**
     * Makes the camera follow the actor found by args[0] to args[2]; the command finishes on its
     * first poll.
     */
    private void applyEventCommand(Command command) {
        Actor t = this.findCommandActor(command.args, 0);
        this.sceneRunner.follow(t, true);
    }

    private boolean checkSpawnCommand(Command command) {
        return true;
    }

    /**
     * Arguments for a camera pan: count, x step, y step and keepY.
     */
    public Command makeSceneCommand(int count, int dx, int dy, int keepY) {
        Command command = new Command();
        command.type = 15;
        command.args = new int[4];
        command.args[0] = count;
        command.args[1] = dx;
        command.args[2] = dy;
        command.args[3] = keepY;
        return command;
    }

    /**
     * Passes the four arguments to the camera's pan; the command waits until the camera reports it
     * has settled.
     */
    private void spawnSceneCommand(Command command) {
        int count = command.args[0];
        int dx = command.args[1];
        int dy = command.args[2];
        int keepY = command.args[3];
        this.sceneRunner.pan(count, dx, dy, keepY, false);
    }

    /**
     * Done once the pan has ended.
     */
    private boolean isSceneCommandDone(Command command) {
        return this.sceneRunner.isSettled();
    }

    /**
     * Arguments: the three actor lookup values, then the pan steps.
     */
    public Command makeRunSceneCommand(int owner, int state, int actionId, int dx, int dy) {
        Command command = new Command();
        command.type = 16;
        command.args = new int[5];
        command.args[0] = owner;
        command.args[1] = state;
        command.args[2] = actionId;
        command.args[3] = dx;
        command.args[4] = dy;
        return command;
    }

    /**
     * Pans the camera starting from the actor's current position with the given steps.
     */
    private void runSceneCommand(Command command) {
        int dx = command.args[3];
        int dy = command.args[4];
        Actor owner = this.findCommandActor(command.args, 0);
        int snapshotX = owner.getX();
        int snapshotY = owner.getY();
        // The position is read once when the command starts.
        this.sceneRunner.pan(snapshotX, snapshotY, dx, dy, false);
    }

    /**
     * Once the pan settles, the camera goes back to following the same actor and the command is
     * done.
     */
    private boolean checkRunSceneCommand(Command command) {
        boolean done = this.sceneRunner.isSettled();
        if (done) {
            Actor owner = this.findCommandActor(command.args, 0);
            this.sceneRunner.follow(owner, true);
        }
        return done;
    }

    /**
     * Reads three consecutive values from start and asks World for the matching actor; the array
     * must have two more entries after start.
     */
    public Actor findCommandActor(int[] data, int start) {
        int index = start;
        int owner = data[index];
        index++;
        int state = data[index];
        index++;
        int actionId = data[index];
        return World.getInstance().findActor(owner, state, actionId);
    }

    /**
     * Spawns a stage object with an id and two parameters. The position may come from script
     * variables and is in tiles unless scatter is set.
     */
    private void spawnTileCommand(Command command) {
        int actionId = command.args[0];
        int ownerType = command.args[1];
        // Each coordinate may name a script variable, whose value is used instead.
        int x = GameView.resolveIntVar(command.args[2]);
        int y = GameView.resolveIntVar(command.args[3]);
        byte layer = (byte) command.args[4];
        boolean scatter = Command.toBool(command.args[5]);
        boolean keepY = Command.toBool(command.args[6]);
        boolean keepRegion = Command.toBool(command.args[7]);
        int arg1 = command.args[8];
        int arg2 = command.args[9];
        // Without scatter, both coordinates are tile numbers converted to pixels; with it they are
        // used as pixels.
        if (!scatter) {
            x = Actor.tileToPixelX(x);
            y = Actor.tileToPixelY(y);
        }
        // Creates the object in ObjectManager, passing the coordinates, layer, flags and the
        // numbers 0 and 12.
        Prop owner = ObjectManager.getInstance().spawn(ownerType, x, y, layer, 0, 12, keepY, keepRegion);
        owner.setId(actionId);
        owner.setParamA(arg1);
        owner.setParamB(arg2);
    }

    private boolean checkTileSpawnCommand(Command command) {
        return true;
    }

    private void spawnBgCommand(Command command) {
        int bg = command.args[0];
        int x = command.args[1];
        int y = command.args[2];
        int scale = command.args[3];
        Actor player = World.getInstance().player;
        Actor stand = World.getInstance().findActor(bg, x, y);
        player.setVisible(false);
        byte layer = player.getDirection();
        int snapshotX = player.getX();
        int snapshotY = player.getY();
        stand.changeAction((byte) scale, layer);
        stand.setPosition(snapshotX, snapshotY);
        stand.setActive(true);
        // false is passed to follow here, while the other camera commands pass true.
        this.sceneRunner.follow(stand, false);
    }

    private boolean checkBgCommand(Command command) {
        return true;
    }

    /**
     * Turns the actor found by args[0] to args[2] on or off by args[3]; no matching actor is
     * ignored.
     */
    private void setEffectCommand(Command command) {
        int owner = command.args[0];
        int state = command.args[1];
        int actionId = command.args[2];
        boolean flag = Command.toBool(command.args[3]);
        Actor target = World.getInstance().findActor(owner, state, actionId);
        if (target != null) {
            target.setActive(flag);
        }
    }

    private boolean checkEffectCommand(Command command) {
        return true;
    }

    /**
     * Stores the actor's position into two script variables, in pixels when args[3] is set and in
     * tiles otherwise.
     */
    private void setShotCommand(Command command) {
        int owner = command.args[0];
        int state = command.args[1];
        int actionId = command.args[2];
        boolean flag = Command.toBool(command.args[3]);
        int valueA = command.args[4];
        int valueB = command.args[5];
        Actor target = World.getInstance().findActor(owner, state, actionId);
        // args[4] and args[5] have to be hashes of the intVar names, because the indices are used
        // without checking for -1.
        int indexA = GameView.findIntVar(valueA);
        int indexB = GameView.findIntVar(valueB);
        // Pixels when the flag is set, tile numbers otherwise.
        if (flag) {
            intVars[indexA] = target.getX();
            intVars[indexB] = target.getY();
        } else {
            intVars[indexA] = target.getTileX();
            intVars[indexB] = target.getTileY();
        }
    }

    private boolean checkShotCommand(Command command) {
        return true;
    }

    /**
     * Adds args[1] to the variable named by args[0]; that argument must match one of the names.
     */
    private void setFlagCommand(Command command) {
        int index = GameView.findIntVar(command.args[0]);
        int delta = command.args[1];
        intVars[index] += delta;
    }

    private boolean checkFlagCommand(Command command) {
        return true;
    }

    /**
     * Enables or disables the actions of the actor found by args[0] to args[2]; no matching actor
     * is ignored.
     */
    private void setNullCommand(Command command) {
        int owner = command.args[0];
        int state = command.args[1];
        int actionId = command.args[2];
        boolean flag = Command.toBool(command.args[3]);
        Actor target = World.getInstance().findActor(owner, state, actionId);
        if (target != null) {
            target.actions.setEnabled(flag);
        }
    }

    private boolean checkSetNullCommand(Command command) {
        return true;
    }

    /**
     * Removes the actor found by args[0] to args[2]; no matching actor is ignored.
     */
    private void setSpriteCommand(Command command) {
        int owner = command.args[0];
        int state = command.args[1];
        int actionId = command.args[2];
        Actor target = World.getInstance().findActor(owner, state, actionId);
        if (target != null) {
            target.remove();
        }
    }

    private boolean checkSpriteCommand(Command command) {
        return true;
    }

    /**
     * Walks the found actor to a target from args[3], which may be a script variable. args[4] says
     * whether the target is already in pixels or is a tile row to convert.
     */
    private void setDialogCommand(Command command) {
        int owner = command.args[0];
        int state = command.args[1];
        int actionId = command.args[2];
        Actor target = World.getInstance().findActor(owner, state, actionId);
        if (target != null) {
            int value = GameView.resolveIntVar(command.args[3]);
            // When the flag is false the value is treated as a tile and converted with
            // tileToPixelY before walking.
            if (Command.toBool(command.args[4])) {
                target.walkTo(value);
            } else {
                target.walkTo(Actor.tileToPixelY(value));
            }
        }
    }

    private boolean checkSetDialogCommand(Command command) {
        return true;
    }

    // Script variables are referenced by the hash code of their names "intVar1".."intVar5".
    public static int findIntVar(int id) {
        // Builds each of the five names and compares its hash code, so ids are stable only while
        // the names stay intVar1 to intVar5.
        for (int i = 0; i < intVars.length; ++i) {
            if (new StringBuffer().append("intVar").append(i + 1).toString().hashCode() == id) {
                return i;
            }
        }
        // -1 means the id names no variable.
        return -1;
    }

    /**
     * Turns a command argument into a value: the id of a variable gives that variable's value, and
     * any other number is returned unchanged. For example 7 gives 7 unless 7 happens to be one of
     * the name hashes.
     */
    public static int resolveIntVar(int id) {
        int index = GameView.findIntVar(id);
        int value;
        // A literal is only misread if it equals one of the five name hashes.
        if (index == -1) {
            value = id;
        } else {
            value = intVars[index];
        }
        return value;
    }

    /**
     * Starts the edge glow; it runs for the number of frames set by the effect's size, with no
     * further calls needed.
     */
    public void enableShake() {
        this.shakeTime = 1;
    }

    public void disableShake() {
        this.shakeTime = 0;
    }

    /**
     * Creates the glow with size 10; enableShake needs this to have run first.
     */
    public void initLightEffect() {
        this.lightEffect = new EdgeEffect(10, true);
        this.lightEffect.setColors(5111808, 15728640);
    }

    /**
     * Draws the glow on all four edges and pushes the edges outward by one pixel per frame. With
     * size 10 it lasts nine frames, shakeTime 1 to 9.
     */
    private void paintLightEffect(Graphics g) {
        if (this.shakeTime > 0) {
            int size = this.lightEffect.getSize();
            // A negative offset starts the top strip above the screen edge, so it slides out of
            // view as shakeTime grows.
            int y0 = -this.shakeTime;
            int y1 = Screen.height - size + this.shakeTime;
            int x0 = -this.shakeTime;
            int x1 = Screen.width - size + this.shakeTime;
            this.lightEffect.paintHorizontal(g, 0, y0, Screen.width, false);
            this.lightEffect.paintHorizontal(g, 0, y1, Screen.width, true);
            this.lightEffect.paintVertical(g, x0, 0, Screen.height, false);
            this.lightEffect.paintVertical(g, x1, 0, Screen.height, true);
            // Counts frames of painting, so the glow advances only while this view is painted.
            ++this.shakeTime;
            if (this.shakeTime >= size) {
                this.shakeTime = 0;
            }
        }
    }

    /**
     * On boss levels, loads the boss picture and the shared frame uib6 for the first boss kind
     * that is set, and records whether that kind uses the wide bar.
     */
    private void loadPanelState() {
        World state = World.getInstance();
        if (state.isBossLevel()) {
            ResourcePack loader = new ResourcePack("/r12", false);
            String[] names = null;
            // The checks run in order, so the first boss kind flag that is true wins.
            if (state.bossKind1) {
                names = new String[]{"uib1.png", "uib1.sprite", "uib6.png", "uib6.sprite"};
                GameView.wideTimer = false;
            } else if (state.bossKind2) {
                names = new String[]{"uib2.png", "uib2.sprite", "uib6.png", "uib6.sprite"};
                GameView.wideTimer = true;
            } else if (state.bossKind3) {
                names = new String[]{"uib3.png", "uib3.sprite", "uib6.png", "uib6.sprite"};
                GameView.wideTimer = true;
            } else if (state.bossKind4) {
                names = new String[]{"uib4.png", "uib4.sprite", "uib6.png", "uib6.sprite"};
                GameView.wideTimer = true;
            } else if (state.bossKind5) {
                names = new String[]{"uib5.png", "uib5.sprite", "uib6.png", "uib6.sprite"};
                GameView.wideTimer = true;
            }
            // A hidden bar loads nothing, and initSaveFlow and drawCountdown are skipped for the
            // same flag.
            if (!state.bossBarHidden) {
                Resource[] objs = loader.loadAll(names);
                Image img = objs[0].toImage();
                SpriteData sprite = new SpriteData(objs[1]);
                this.bossPicture = new Sprite(img, sprite);
                img = objs[2].toImage();
                sprite = new SpriteData(objs[3]);
                this.bossBarFrame = new Sprite(img, sprite);
            }
        }
    }

    /**
     * Drops the boss images; called by resetAll but not by resetBattle, which keeps them for the
     * reload.
     */
    public void clearPanelState() {
        this.bossBarFrame = null;
        this.bossPicture = null;
    }

    /**
     * Centres the boss frame horizontally 55 pixels above the bottom of the screen and starts its
     * opening animation.
     */
    private void initSaveFlow() {
        int iconX = Screen.centerX;
        int iconY = Screen.height - 55;
        // Animation 3 for the wide bar and 1 for the narrow one; drawCountdown switches to 2 or 0
        // once they finish.
        if (GameView.wideTimer) {
            this.bossBarFrame.setAnimation(3);
        } else {
            this.bossBarFrame.setAnimation(1);
        }
        Rect tb = this.bossBarFrame.getFrameBounds(0);
        // Centres by half the width of frame 0; for example a 120-wide frame on a 240-wide screen
        // starts at x 60.
        this.bossBarFrame.setPosition(iconX - tb.width / 2, iconY);
    }

    /**
     * Draws the boss health bar: the health fill, the armour or shield fill for wide bars, the
     * frame, the picture and then the name or dodge button.
     */
    private void drawCountdown(Graphics g) {
        if (World.getInstance().bossBarHidden) {
            return;
        }
        Boss timer = World.getInstance().boss;
        boolean flash = timer.isFlashing();
        int kuangX = this.bossBarFrame.getAnchor(0).x + 2;
        int kuangY = this.bossBarFrame.getAnchor(0).y + 1;
        // The fills are drawn before the frame, so the frame covers their edges.
        this.paintTimerBase(g, kuangX, kuangY, flash);
        // Only wide bars have the second fill.
        if (GameView.wideTimer) {
            this.paintTimerFill(g, kuangX, kuangY, timer);
        }
        this.bossBarFrame.paint(g);
        this.bossBarFrame.tick();
        // When the opening animation ends, the frame changes to its resting animation, 0 for
        // narrow bars and 2 for wide ones.
        if (!GameView.wideTimer && this.bossBarFrame.isAnimationDone()) {
            this.bossBarFrame.setAnimation(0);
        } else if (GameView.wideTimer && this.bossBarFrame.isAnimationDone()) {
            this.bossBarFrame.setAnimation(2);
        }
        this.bossPicture.draw(g, kuangX, kuangY);
        this.paintTimerLabel(g);
    }

    /**
     * Fills the frame's second area in proportion to the boss's shield (fifth boss kind) or armour
     * (the others).
     */
    private void paintTimerFill(Graphics g, int kuangX, int kuangY, Boss timer) {
        int[] clr = new int[4];
        int width;
        int newWidth;
        // The fifth boss kind shows its shield; every other kind shows armour.
        if (World.getInstance().bossKind5) {
            width = timer.shieldMax;
            newWidth = timer.shield;
            clr[0] = 5651466;
            clr[1] = 8741922;
            clr[2] = 12559677;
            clr[3] = 5651466;
        } else {
            width = timer.armorMax;
            newWidth = timer.armor;
            // Without armour the colours stay 0 and the fill width below is 0.
            if (width != 0) {
                clr[0] = 677462;
                clr[1] = 2262405;
                clr[2] = 4042175;
                clr[3] = 677462;
            }
        }
        // Area 1 of the frame is the second bar.
        Rect db = this.bossBarFrame.getArea(1);
        int x = db.x;
        int y = db.y;
        // The fill is proportional to the remaining value. For example, 30 of 60 on a 100 pixel
        // part gives 50. A boss without armour (a maximum of 0) has no fill.
        int fill = width == 0 ? 0 : newWidth * db.width / width;
        Hud.getInstance().fillBar(g, x - 1, y + 1, fill, clr);
    }

    /**
     * Fills the frame's first area in proportion to the boss's health, in a different colour set
     * while the boss flashes.
     */
    private void paintTimerBase(Graphics g, int kuangX, int kuangY, boolean flash) {
        Boss timer = World.getInstance().boss;
        int current = timer.hp.getValue();
        int max = timer.hp.getMax();
        Rect da = this.bossBarFrame.getArea(0);
        int x = da.x;
        int y = da.y;
        // For example 45 of 90 health on an 80-pixel area gives 40; the health maximum must not be
        // 0.
        int width = current * da.width / max;
        int[] clr = new int[4];
        // One flat colour normally, four shades while flashing.
        if (!flash) {
            clr[0] = 10518847;
            clr[1] = 10518847;
            clr[2] = 10518847;
            clr[3] = 10518847;
        } else {
            clr[0] = 5638666;
            clr[1] = 8725026;
            clr[2] = 12537661;
            clr[3] = 5638666;
        }
        Hud.getInstance().fillBar(g, x - 1, y + 1, width, clr);
    }

    /**
     * Draws under the bar either the dodge button (touch screens) or the boss name.
     */
    private void paintTimerLabel(Graphics g) {
        Rect db;
        if (GameView.wideTimer) {
            db = this.bossBarFrame.getArea(1);
        } else {
            db = this.bossBarFrame.getArea(0);
        }
        int labelX = db.x + db.width / 2 + 3;
        int labelY = db.y + db.height + 2;
        // On touch screens the dodge button replaces the name, and its top-left corner is recorded
        // for hit tests.
        if (Screen.touch) {
            PointerZones.dodgeButton.draw(g, labelX, labelY + Hud.getInstance().avoidIcon.getFrameBounds(0).height, Graphics.TOP | Graphics.HCENTER);
            // Zone 2 gets the button's left edge (half its width left of the label centre) and the
            // label's y.
            PointerZones.areas[2][0] = labelX - Hud.getInstance().avoidIcon.getFrameBounds(0).width / 2;
            PointerZones.areas[2][1] = labelY;
            return;
        }
        // The name index follows the boss kind flags in order; with no kind set nothing is drawn.
        int i;
        if (World.getInstance().bossKind1) {
            i = 0;
        } else if (World.getInstance().bossKind2) {
            i = 1;
        } else if (World.getInstance().bossKind3) {
            i = 2;
        } else if (World.getInstance().bossKind4) {
            i = 3;
        } else {
            if (!World.getInstance().bossKind5) {
                return;
            }
            i = 4;
        }
        Draw.drawShadowText(g, Config.bossNames[i], labelX, labelY, 10791423, 48, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * State 5 builds the notice slide on entry.
     */
    public void showRecordNotice() {
        this.setState((byte) 5);
    }

    /**
     * Creates the slide at the screen centre and starts it sliding in from the screen width.
     */
    private void startRecordNotice() {
        this.recordNoticeSlide = new ScrollBar();
        this.recordNoticeSlide.setX(Screen.centerX);
        this.recordNoticeSlide.startSlideIn(Screen.width);
    }

    /**
     * Runs the notice through its slide states by number: 2 and 4 step with 1 and then wait 10,
     * state 1 steps with 5 and starts the slide-out on 3 or 5, and 3 and 5 step with 0. State 0
     * starts the fade to the portal.
     */
    private void updateRecordNotice() {
        switch (this.recordNoticeSlide.getState()) {
            // The slide's state is read again after the step, so the state change takes effect in
            // the same frame.
            case 1: {
                this.recordNoticeSlide.step(true, (byte) 5);
                byte choice = this.recordNoticeSlide.getState();
                if (choice == 5) {
                    this.recordNoticeSlide.startSlideOut(Screen.width);
                    break;
                }
                if (choice == 3) {
                    this.recordNoticeSlide.startSlideOut(Screen.width);
                }
                break;
            }
            // A 10-frame delay is added when the slide-in reaches state 1.
            case 2:
            case 4: {
                this.recordNoticeSlide.step(true, (byte) 1);
                if (this.recordNoticeSlide.getState() == 1) {
                    this.recordNoticeSlide.delay(10);
                }
                break;
            }
            // State 0 means the slide-out has ended; the door transition then begins.
            case 3:
            case 5: {
                this.recordNoticeSlide.step(true, (byte) 0);
                if (this.recordNoticeSlide.getState() == 0) {
                    this.startFadeOutToPortal();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws the world and then a framed box whose horizontal centre follows the slide.
     */
    private void paintRecordNotice(Graphics g) {
        this.paintWorld(g);
        String notes = "\u5173\u5361\u5df2\u8bb0\u5f55";
        Font f = g.getFont();
        int x = this.recordNoticeSlide.getX();
        // The box is the text width plus 32 wide and the font height plus 20 tall.
        int boxWidth = f.stringWidth(notes) + 32;
        int fontHeight = f.getHeight();
        int boxHeight = fontHeight + 20;
        int px = x - boxWidth / 2;
        int py = Panel.getInstance().centerY(boxHeight);
        // Centres the text vertically: 10 pixels below the box top.
        int ny = py + (boxHeight - fontHeight) / 2;
        Panel.getInstance().drawBorder(g, px, py, boxWidth, boxHeight);
        Draw.drawShadowText(g, notes, x - 1, ny, 16766038, 5913891, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Loads shot images once; shotsLoaded stops any later call.
     */
    private void loadShotImages() {
        if (this.shotsLoaded) {
            return;
        }
        GameView.loadShots("/r14", "shot", new short[0], this.shotImages, this.shotSprites);
        this.shotsLoaded = true;
    }

    /**
     * Activates save point itemId and captures the player's state as the retry snapshot; the save
     * point must exist in the stage.
     */
    public void selectItem(short itemId) {
        this.selectedItemId = itemId;
        this.getActiveEvent().activate();
        this.captureSelectedItem();
    }

    /**
     * Looks up the save point selectedItemId; null when the stage has none with that id.
     */
    public SavePoint getActiveEvent() {
        return (SavePoint) Stage.get().find(Stage.SAVE_POINT, this.selectedItemId);
    }

    /**
     * Copies the values into the existing snapshot object, so restartFromSelected keeps reading
     * the same one.
     */
    public void setSelectedSnapshot(PlayerData c) {
        this.pendingSnapshot.copyFrom(c);
    }

    /**
     * Captures the player's health, power and lives with the save point and entry, for
     * restartFromSelected.
     */
    private void captureSelectedItem() {
        PlayScreen player = World.getInstance().player;
        PlayerData c = player.captureState();
        c.health = player.health.getValue();
        c.power = player.power.getValue();
        c.lives = player.lives.getValue();
        c.savePointId = this.selectedItemId;
        // The entry stays the one the session started from.
        c.entryId = this.savedState.entryId;
        this.setSelectedSnapshot(c);
    }

    /**
     * The three starters set subState before setState(16), because initSubState reads it on entry.
     */
    public void startFadeIn() {
        this.subState = 2;
        this.setState((byte) 16);
    }

    public void startFadeOutToPortal() {
        this.subState = 3;
        this.setState((byte) 16);
    }

    public void startFadeOutToResume() {
        this.subState = 4;
        this.setState((byte) 16);
    }

    /**
     * Creates a full-screen transition and starts it opening (subState 2) or closing (3 and 4).
     */
    public void initSubState() {
        this.createBattleRenderer();
        switch (this.subState) {
            case 2: {
                this.battleRenderer.startOpen();
                break;
            }
            case 3:
            case 4: {
                this.battleRenderer.startClose();
                break;
            }
            default:
                break;
        }
    }

    /**
     * A new transition for every use, so no progress carries over.
     */
    private void createBattleRenderer() {
        this.battleRenderer = new Transition(0, 0, Screen.width, Screen.height);
    }

    /**
     * Advances the transition and acts when it is done: play resumes (2), the pending portal opens
     * (3) or state 6 begins (4).
     */
    public void updateSubState() {
        switch (this.subState) {
            case 2: {
                this.battleRenderer.updateOpen();
                if (this.battleRenderer.isDone()) {
                    this.setState((byte) 2);
                }
                return;
            }
            case 3: {
                this.battleRenderer.updateClose();
                if (this.battleRenderer.isDone()) {
                    this.enterPendingPortal();
                }
                break;
            }
            case 4: {
                this.battleRenderer.updateClose();
                if (this.battleRenderer.isDone()) {
                    this.setState((byte) 6);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only the opening transition draws the world under itself; for 3 and 4 only the transition is
     * painted.
     */
    private void paintSubState(Graphics g) {
        switch (this.subState) {
            case 2: {
                this.paintWorld(g);
                break;
            }
            default:
                break;
        }
        this.paintBattleRenderer(g);
    }

    public void paintBattleRenderer(Graphics g) {
        this.battleRenderer.paint(g);
    }

    /**
     * Loads the text-effect images and numbers once and hands them to TextEffect's static setters.
     */
    private void loadTextEffects() {
        if (this.textLoaded) {
            return;
        }
        ResourcePack loader = new ResourcePack("/r10", false);
        Resource[] objs = loader.loadAll(new String[]{"e20_3.png", "e20_2.png", "e20_1.png", "e19.png"});
        FrameStrip[] panels = new FrameStrip[3];
        // The three strips are taken in the order e20_3, e20_2 and e20_1, each one column of ten
        // frames.
        panels[0] = FrameStrip.create(objs[0].toImage(), 1, 10);
        panels[1] = FrameStrip.create(objs[1].toImage(), 1, 10);
        panels[2] = FrameStrip.create(objs[2].toImage(), 1, 10);
        TextEffect.setPanels(panels);
        TextEffect.setIcon(objs[3].toImage());
        // Fixed.parse turns the decimal strings into fixed-point values.
        long[] actions = new long[]{Fixed.parse("12"), Fixed.parse("6.5"), Fixed.parse("5.5")};
        long speed = Fixed.parse("2.5");
        short[] alpha = new short[]{255, 255, 100};
        TextEffect.setSpeeds(actions);
        TextEffect.setBaseSpeed(speed);
        TextEffect.setLifetime(30);
        TextEffect.setAlphas(alpha);
        this.textLoaded = true;
    }

    /**
     * The list is always emptied; only a full reset releases TextEffect's images and allows them
     * to load again.
     */
    private void resetTextEffects(boolean fromLoading) {
        if (fromLoading) {
            TextEffect.release();
            this.textLoaded = false;
        }
        this.textEffects.removeAllElements();
    }

    /**
     * Replaces any running effect with the new one and returns it.
     */
    public TextEffect addTextEffect(int x, int y, int strId, boolean isFade) {
        this.textEffects.removeAllElements();
        TextEffect effect = new TextEffect(x, y, strId, isFade);
        this.textEffects.addElement(effect);
        return effect;
    }

    /**
     * Walks backwards, so removing a finished effect does not skip the next one.
     */
    public void tickTextEffects() {
        for (int i = this.textEffects.size() - 1; i >= 0; --i) {
            TextEffect effect = (TextEffect) this.textEffects.elementAt(i);
            effect.update();
            if (effect.isDone()) {
                this.textEffects.removeElementAt(i);
            }
        }
    }

    /**
     * Draws in the same backward order the update uses.
     */
    private void paintTextEffects(Graphics g) {
        for (int i = this.textEffects.size() - 1; i >= 0; --i) {
            ((TextEffect) this.textEffects.elementAt(i)).paint(g);
        }
    }

    /**
     * Marks hints 1 to 5 as unread.
     */
    public void clearFlags() {
        this.breakWallHintRead = false;
        this.breakBoxHintRead = false;
        this.jumpAttackHintRead = false;
        this.backDodgeHintRead = false;
        this.backDodge2HintRead = false;
    }

    /**
     * Five booleans in this order; writeFlags uses the same order.
     */
    public void readFlags(DataInputStream dis) throws IOException {
        this.breakWallHintRead = dis.readBoolean();
        this.breakBoxHintRead = dis.readBoolean();
        this.jumpAttackHintRead = dis.readBoolean();
        this.backDodgeHintRead = dis.readBoolean();
        this.backDodge2HintRead = dis.readBoolean();
    }

    /**
     * Must stay in the order readFlags reads.
     */
    public void writeFlags(DataOutputStream dos) throws IOException {
        dos.writeBoolean(this.breakWallHintRead);
        dos.writeBoolean(this.breakBoxHintRead);
        dos.writeBoolean(this.jumpAttackHintRead);
        dos.writeBoolean(this.backDodgeHintRead);
        dos.writeBoolean(this.backDodge2HintRead);
    }

    /**
     * Only level 1_3 forbids saving.
     */
    public boolean isSaveAllowed() {
        if (this.stageIndex == 1 && this.subStageIndex == 3) {
            return false;
        }
        return true;
    }

    // The tutorial runs on the new-game level 1_3, where saving is barred, and in mode 2 on the
    // levels that checkRewardEvent names.
    public boolean isTutorial() {
        return !this.isSaveAllowed() || Tutorial.getInstance().mode == 2;
    }

    /**
     * Opens hint kind state in state 9. On touch screens every kind opens, and kinds 6 to 9 first
     * highlight their HUD icon. Without touch, kinds 1 to 5 open only while unread and kinds 6 to
     * 8 always open.
     */
    public void setHintMode(byte state) {

        // Touch screens skip the read flags.
        if (Screen.touch) {
            switch (state) {
                case 6: {
                    Hud.getInstance().comboIcon.setAnimation(1);
                    break;
                }
                case 7: {
                    Hud.getInstance().kickIcon.setAnimation(1);
                    break;
                }
                case 8: {
                    Hud.getInstance().taskIcon.setAnimation(1);
                    break;
                }
                case 9: {
                    Hud.getInstance().avoidIcon.setAnimation(1);
                    break;
                }
                default:
                    break;
            }
            // Every kind, including 1 to 5, opens state 9 on touch screens.
            this.setState((byte) 9);
            this.pendingAction = state;
            this.blinkCounter = 0;
            return;
        }
        // Without touch, kinds 1 to 5 return early once read, so neither state nor pendingAction
        // changes.
        switch (state) {
            case 1: {
                if (!this.breakWallHintRead) {
                    this.hintIcon.setAnimation(2);
                    this.setState((byte) 9);
                    break;
                }
                return;
            }
            case 2: {
                if (!this.breakBoxHintRead) {
                    this.hintIcon.setAnimation(2);
                    this.setState((byte) 9);
                    break;
                }
                return;
            }
            case 3: {
                if (!this.jumpAttackHintRead) {
                    this.hintIcon.setAnimation(2);
                    this.setState((byte) 9);
                    break;
                }
                return;
            }
            case 4: {
                if (!this.backDodgeHintRead) {
                    this.hintIcon.setAnimation(0);
                    this.setState((byte) 9);
                    break;
                }
                return;
            }
            case 5: {
                if (!this.backDodge2HintRead) {
                    this.hintIcon.setAnimation(1);
                    this.setState((byte) 9);
                    break;
                }
                return;
            }
            case 6: {
                this.hintIcon.setAnimation(3);
                this.setState((byte) 9);
                break;
            }
            case 7: {
                this.hintIcon.setAnimation(5);
                this.setState((byte) 9);
                break;
            }
            case 8: {
                this.hintIcon.setAnimation(4);
                this.setState((byte) 9);
                break;
            }
            // Kind 9 and unknown kinds without touch set pendingAction below but leave the state
            // unchanged.
            default:
                break;
        }
        // Stored after the state change, since setState(9) has no entry work.
        this.pendingAction = state;
        this.blinkCounter = 0;
    }

    /**
     * Marks one hint as read; kind 9 marks both back-dodge hints.
     */
    public void setHintFlag(byte state) {
        switch (state) {
            case 1: {
                this.breakWallHintRead = true;
                break;
            }
            case 2: {
                this.breakBoxHintRead = true;
                break;
            }
            case 3: {
                this.jumpAttackHintRead = true;
                break;
            }
            case 4: {
                this.backDodgeHintRead = true;
                break;
            }
            case 5: {
                this.backDodge2HintRead = true;
                break;
            }
            // The dodge button hint covers both back-dodge keys.
            case 9: {
                this.backDodgeHintRead = true;
                this.backDodge2HintRead = true;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns whether hint kind 1 to 5 has been read; every other kind gives false.
     */
    public boolean getHintFlag(byte state) {
        boolean hintHaveRead = false;
        switch (state) {
            case 1: {
                hintHaveRead = this.breakWallHintRead;
                break;
            }
            case 2: {
                hintHaveRead = this.breakBoxHintRead;
                break;
            }
            case 3: {
                hintHaveRead = this.jumpAttackHintRead;
                break;
            }
            case 4: {
                hintHaveRead = this.backDodgeHintRead;
                break;
            }
            case 5: {
                hintHaveRead = this.backDodge2HintRead;
                break;
            }
            default:
                break;
        }
        return hintHaveRead;
    }

    private void handleFinish() {
    }

    /**
     * Waits for the key named in the hint and then carries out its action. Most kinds also mark
     * the hint read and return to play.
     */
    private void updateHint() {
        PlayScreen player = World.getInstance().player;
        switch (this.pendingAction) {
            // Kinds 1 to 3 accept only the keypad confirm key.
            case 1: {
                if (Input.keys.isPressed(Keys.CONFIRM)) {
                    player.openMenu();
                    this.setHintFlag(this.pendingAction);
                    this.closeGameDialog();
                }
                break;
            }
            case 2: {
                if (Input.keys.isPressed(Keys.CONFIRM)) {
                    player.openChest();
                    this.setHintFlag(this.pendingAction);
                    this.closeGameDialog();
                }
                break;
            }
            case 3: {
                if (Input.keys.isPressed(Keys.CONFIRM)) {
                    player.enableAlt();
                    this.setHintFlag(this.pendingAction);
                    this.closeGameDialog();
                }
                break;
            }
            case 4: {
                if (Input.keys.isPressed(Keys.NUM1)) {
                    player.startBackstep();
                    this.setHintFlag(this.pendingAction);
                    this.closeGameDialog();
                }
                break;
            }
            case 5: {
                if (Input.keys.isPressed(PlayScreen.KEY_ALT)) {
                    player.startBackstep();
                    this.setHintFlag(this.pendingAction);
                    this.closeGameDialog();
                }
                break;
            }
            // The skill is used and play resumes, but this hint is not marked read.
            case 6: {
                if (!Input.keys.isPressed(PlayScreen.KEY_SKIP) && !GameView2.getInstance().isKeyPressed(105L)) {
                    break;
                }
                player.useSkill();
                this.closeGameDialog();
                break;
            }
            // Kind 7 only calls setHelpState(0); it neither marks the hint nor closes it here.
            case 7: {
                if (!Input.keys.isPressed(PlayScreen.KEY_HELP) && !GameView2.getInstance().isKeyPressed(106L)) {
                    break;
                }
                player.setHelpState(0);
                break;
            }
            // Kind 8 goes to the task page (state 22), and that page returns to play when closed.
            case 8: {
                if (!Input.keys.isPressed(PlayScreen.KEY_TASK) && !GameView2.getInstance().isKeyPressed(102L)) {
                    break;
                }
                this.setState((byte) 22);
                break;
            }
            case 9: {
                if (!Input.keys.isPressed(PlayScreen.KEY_EXTRA) && !GameView2.getInstance().isKeyPressed(104L)) {
                    break;
                }
                player.startBackstep();
                this.setHintFlag(this.pendingAction);
                this.closeGameDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Picks the text for the hint kind: kinds 1 to 3 and 6 to 8 have key and touch versions, while
     * 4, 5 and 9 use one text on every screen.
     */
    private void paintHintScreen(Graphics g) {
        boolean isTouch = false;
        if (Screen.touch) {
            isTouch = true;
        }
        switch (this.pendingAction) {
            case 1: {
                if (isTouch) {
                    this.paintHintBox(g, HELP_CONFIRM_BREAK_WALL);
                    return;
                }
                this.paintHintBox(g, HELP_BREAK_WALL);
                break;
            }
            case 2: {
                if (isTouch) {
                    this.paintHintBox(g, HELP_CONFIRM_BREAK_BOX);
                    return;
                }
                this.paintHintBox(g, HELP_BREAK_BOX);
                break;
            }
            case 3: {
                if (isTouch) {
                    this.paintHintBox(g, HELP_CONFIRM_JUMP_ATTACK);
                    return;
                }
                this.paintHintBox(g, HELP_JUMP_ATTACK);
                break;
            }
            // Kinds 4 and 5 have no touch version.
            case 4: {
                this.paintHintBox(g, HELP_BACK_DODGE);
                break;
            }
            case 5: {
                this.paintHintBox(g, HELP_BACK_DODGE2);
                break;
            }
            case 6: {
                if (isTouch) {
                    this.paintHintBox(g, HELP_TOUCH_COMBO);
                    Hud.getInstance().paintComboHint(g, true);
                    return;
                }
                this.paintHintBox(g, HELP_COMBO_KEY);
                break;
            }
            case 7: {
                if (isTouch) {
                    this.paintHintBox(g, HELP_TOUCH_SEVEN_KICK);
                    Hud.getInstance().paintKickHint(g, true);
                    return;
                }
                this.paintHintBox(g, HELP_SEVEN_KICK);
                break;
            }
            case 8: {
                if (isTouch) {
                    this.paintHintBox(g, HELP_TOUCH_TASK_OPEN);
                    Hud.getInstance().paintTaskHint(g, true);
                    return;
                }
                this.paintHintBox(g, HELP_TASK_OPEN);
                break;
            }
            // The dodge hint lays out and highlights the HUD button on every screen.
            case 9: {
                this.paintHintBox(g, HELP_AVOID_BUTTON);
                Hud.getInstance().layoutAvoid();
                Hud.getInstance().paintAvoidHint(g, true);
                break;
            }
            default:
                break;
        }
    }

    // Without touch the icon blinks above and below the shade in a 7 frame cycle.
    private void paintHintBox(Graphics g, String[] text) {
        // Draws the world behind the shade, so play stays visible but frozen.
        this.paintWorld(g);
        // Counter values 0 to 3 draw the icon above the shade and 4 to 6 below it.
        if (!Screen.touch) {
            if (this.blinkCounter < 4) {
                Panel.fillArea(g, 0, 60);
                this.paintOptionIcon(g);
            } else {
                this.paintOptionIcon(g);
                Panel.fillArea(g, 0, 60);
            }
        } else {
            Panel.fillArea(g, 0, 60);
        }
        // The counter advances on touch screens too, where it is not read.
        ++this.blinkCounter;
        this.blinkCounter %= 7;
        this.paintHintText(g, text);
    }

    /**
     * Draws the icon at the screen centre and advances its animation.
     */
    private void paintOptionIcon(Graphics g) {
        int x = Screen.centerX;
        int y = Screen.centerY;
        this.hintIcon.draw(g, x, y);
        this.hintIcon.tick();
    }

    /**
     * Text starts 16 pixels below the centre, under the icon.
     */
    private void paintHintText(Graphics g, String[] text) {
        int color = 16769961;
        int textX = Screen.centerX;
        int textY = Screen.centerY + 16;
        g.setColor(color);
        Utils.drawLines(g, text, textX, textY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Shows a left or right arrow when at least one enemy lies beyond that side of the visible map
     * area.
     */
    private void paintEnemyArrows(Graphics g) {
        Vector enemies = World.getInstance().enemies;
        if (enemies == null) {
            return;
        }
        int hasLeft = 0;
        int hasRight = 0;
        int size = enemies.size();
        // The bounds come from the map view's visible area in world pixels.
        int screenLeft = this.mapView.getView().getLeft();
        int screenWidth = this.mapView.getView().getWidth();
        // An enemy inside the visible area sets neither flag.
        for (int i = 0; i < size; ++i) {
            int x = ((Enemy) enemies.elementAt(i)).getX();
            if (x < screenLeft) {
                hasLeft = 1;
            } else if (x > screenLeft + screenWidth) {
                hasRight = 1;
            }
            // Stops once both sides are found, since no more arrows can appear.
            if (hasLeft != 0 && hasRight != 0) {
                break;
            }
        }
        if (hasLeft != 0) {
            g.drawImage(World.getInstance().leftArrow, 20, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (hasRight != 0) {
            g.drawImage(World.getInstance().rightArrow, Screen.width - 20, Screen.centerY, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    /**
     * Prepares the loading screen by loading its progress marker from /r12 the first time.
     */
    public void loadNames() {
        ResourcePack loader = new ResourcePack("/r12", false);
        // The sprite is kept across loads; the pack object is created on every call.
        if (this.progressBar == null) {
            Resource[] objs = loader.loadAll(new String[]{"ui31.png", "ui31.sprite"});
            Image img = objs[0].toImage();
            SpriteData sprite = new SpriteData(objs[1]);
            this.progressBar = new Sprite(img, sprite);
        }
    }

    /**
     * Draws the loading screen: a centred image while GameView2 is not paused, then either the
     * percentage with its bar, or the blinking press-a-key prompt once three frames at 100 have
     * passed.
     */
    public void paintLoading(Graphics g) {
        Draw.fillScreen(g, 1509898);
        // Model 12 lowers the image by 20 pixels.
        if (!GameView2.paused) {
            int x = Screen.centerX;
            int yPos = Screen.centerY - 20;
            if (Screen.model == 12) {
                yPos += 20;
            }
            GameView2.getInstance().paintImageCentered(g, x, yPos);
        }
        // Anchor for the prompt, which is drawn 100 pixels above the bottom.
        int y = Screen.height - 50;
        // The prompt needs both 100 percent and three counted frames.
        if (this.loadPercent >= 100 && GameView.loadDoneCount == 3) {
            Panel tb = Panel.getInstance();
            tb.tick();
            if (tb.isBlinking()) {
                g.setColor(16777215);
                g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", Screen.centerX, y - 50, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            int x = Screen.centerX;
            int py = Screen.centerY + Draw.lineHeight;
            g.setColor(16777215);
            g.drawString("\u8f7d\u5165\u4e2d", x, py, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(new StringBuffer().append(this.loadPercent).append("%").toString(), x, py, Graphics.TOP | Graphics.HCENTER);
            this.paintProgressBar(g, this.loadPercent);
            // Each frame at 100 percent counts toward the three; the resume path never shows the
            // prompt because it starts at once.
            if (this.loadPercent == 100) {
                ++GameView.loadDoneCount;
            }
        }
    }

    /**
     * Draws a 120 by 2 bar 52 pixels above the bottom (32 on model 12), with the marker at the end
     * of the fill.
     */
    private void paintProgressBar(Graphics g, int progress) {
        int barWidth = 120;
        int barHeight = 2;
        // For example 45 percent fills 54 of the 120 pixels.
        int filled = barWidth * progress / 100;
        int fillHeight = 2;
        int backColor = 11305563;
        int fillColor = 14996656;
        int x = (Screen.width - barWidth) / 2;
        int y = Screen.height - 52;
        if (Screen.model == 12) {
            y = Screen.height - 32;
        }
        // The marker sits 2 pixels before the fill end.
        this.progressBar.draw(g, x + filled - 2, y);
        this.progressBar.tick();
        g.setColor(backColor);
        g.fillRect(x, y, barWidth, barHeight);
        g.setColor(fillColor);
        g.fillRect(x, y, filled, fillHeight);
    }

    /**
     * Opens the popup on the first page of pages and sets the text colours; the first page's
     * scroll area is then adjusted.
     */
    private void setPageTexts(String[][] pages) {
        this.pageTexts = pages;
        PopupMenu panel = PopupMenu.getInstance();
        panel.open();
        Panel tb = Panel.getInstance();
        // The page is laid out before the cursor colours and the scroll adjustment that use it.
        this.setPage(0);
        tb.moveCursor(12895428, 3750201, (byte) 0);
        // The first page's wrapped text is passed along with the new content area.
        tb.adjustScroll(tb.pageText, panel.measure(this.listArea));
    }

    /**
     * Lays out one page: the lines are joined by createMenus and wrapped to the popup width minus
     * 5.
     */
    private void setPage(int pageIndex) {
        Panel tb = Panel.getInstance();
        // The width comes from the popup measured in listArea, so the wrapped text fits inside its
        // frame.
        int width = PopupMenu.getInstance().measure(this.listArea).width - 5;
        this.pageIndex = (byte) pageIndex;
        String text = tb.createMenus(this.pageTexts[this.pageIndex]);
        tb.pageText = tb.pageView.layoutText(text, width);
    }

    /**
     * Handles one frame of page input: up and down change the page within bounds, and soft right
     * presses GameView2's right button.
     */
    public void updatePageInput() {
        Panel tb = Panel.getInstance();
        // Scroll goes back to 0 every frame before the selection and cursor update.
        tb.setScroll(0);
        tb.updateSelection();
        GameView2.getInstance().updateMenuCursor();
        // The first and last pages ignore further up and down presses.
        if (Input.keys.isPressed(Keys.UP)) {
            if (this.pageIndex > 0) {
                this.prevPage();
            }
        } else if (Input.keys.isPressed(Keys.DOWN)) {
            int count = this.pageCount();
            if (this.pageIndex < count - 1) {
                this.nextPage();
            }
        }
        // The soft right key on the keypad or through GameView2 triggers the right button with 4.
        if (Input.keys.isPressed(Keys.SOFT_RIGHT) || GameView2.getInstance().isKeyPressed(Keys.SOFT_RIGHT)) {
            GameView2.getInstance().rightButton.trigger(4);
        }
    }

    /**
     * Shows the page before this one and adjusts the scroll to its text; the caller checks the
     * lower bound.
     */
    public void prevPage() {
        Panel tb = Panel.getInstance();
        PopupMenu panel = PopupMenu.getInstance();
        this.setPage(this.pageIndex - 1);
        tb.adjustScroll(tb.pageText, panel.measure(this.listArea));
    }

    public void nextPage() {
        Panel tb = Panel.getInstance();
        PopupMenu panel = PopupMenu.getInstance();
        this.setPage(this.pageIndex + 1);
        tb.adjustScroll(tb.pageText, panel.measure(this.listArea));
    }

    /**
     * Acts on the popup's result: 0 (closed) returns to play, 1 passes input to the pages, and 4
     * and 5 handle opening and closing.
     */
    private void updateTaskPage() {
        Panel tb = Panel.getInstance();
        PopupMenu panel = PopupMenu.getInstance();
        // The popup's update result selects what happens this frame.
        switch (panel.update()) {
            case 0: {
                this.closeGameDialog();
                break;
            }
            case 1: {
                this.updatePageInput();
                break;
            }
            // While opening, the scroll follows the page text, and the popup gets a second update
            // in the same frame.
            case 4: {
                panel.setOpening(true);
                tb.adjustScroll(tb.pageText, panel.measure(this.listArea));
                panel.update();
                break;
            }
            // While closing, the scroll of the page text is restored.
            case 5: {
                panel.setClosing(true);
                tb.restoreScroll(tb.pageText, panel.measure(this.listArea));
                break;
            }
            default:
                break;
        }
    }

    /**
     * The title follows the page on display, so each help page has its own.
     */
    private void paintHelpPage(Graphics g) {
        this.paintTextScreen(g, Config.helpTitles[this.pageIndex]);
    }

    /**
     * Draws the world, a shade, then the popup with its title, text, arrows, page number and more
     * marker. The right button is drawn only when the popup is not animating.
     */
    private void paintTextScreen(Graphics g, String name) {
        Panel tb = Panel.getInstance();
        PopupMenu panel = PopupMenu.getInstance();
        this.paintWorld(g);
        Panel.fillArea(g, 0, 60);
        panel.setArea(this.listArea);
        panel.draw(g);
        g.setColor(16766720);
        g.drawString(name, panel.layout.centerX(), panel.frame.y + 8, Graphics.TOP | Graphics.HCENTER);
        tb.paint(g);
        panel.update();
        int yDown = panel.layout.centerY();
        GameView2.getInstance().paintArrows(g, panel.frame.x + panel.frame.width + 3, panel.frame.x - 3, yDown);
        int count = this.pageCount();
        panel.drawPage(g, this.pageIndex + 1, count);
        panel.drawMore(g, GameView2.pageArrow, true);
        // The button is hidden while the popup slides in or out.
        if (!panel.isAnimating()) {
            GameView2.getInstance().paintButton(g, (byte) 2, (byte) 4);
        }
    }

    /**
     * Number of pages; 1 on the task page.
     */
    public int pageCount() {
        return this.pageTexts.length;
    }
}
