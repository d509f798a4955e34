/*
 * Drives the game's front end as a state machine keyed by a byte code. render calls updateFrame
 * and then paints, and both switch on the static state that changeState sets before it runs that
 * state's entry step. Start-up goes from a screen whose result turns sound on or off (32), through
 * stepped data and image loading (4), to the sliding main menu (23, 5, 25). Menu picks open
 * dialogs (31), popup pages (9 to 11) or another screen (33), or start a level, after which state
 * 8 hands update and paint to GameView. Soft-key and touch input become numbered commands on four
 * MenuButtons, which reach runCommand.
 */
package game;

import engine.gfx.ColorRamp;
import engine.gfx.Draw;
import engine.gfx.FadeLayer;
import engine.gfx.FrameStrip;
import engine.gfx.GameCanvas;
import engine.gfx.GlowEffect;
import engine.core.Rect;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.gfx.Screen;
import engine.gfx.Sprite;
import engine.core.SpriteData;
import engine.core.Utils;
import engine.input.Keys;
import engine.ui.TextBlock;

import game.data.ConfigReader;
import game.data.ItemLoader;
import game.scene.SceneResources;
import game.scene.ItemCatalog;
import game.screen.ListCursor;
import game.screen.ListPanel;
import game.screen.LoadingScreenView;
import game.screen.MenuButton;
import game.screen.MenuScreen;
import game.screen.ScrollBar;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView2 extends GameCanvas {

    /**
     * Set by the constructor so static callers such as updateSlots can reach the live canvas
     * through getInstance.
     */
    private static GameView2 instance;
    /**
     * Current state code. It is static, so every instance shares it, and only changeState writes
     * it; updateFrame, paintState and several helpers switch on it.
     */
    private static byte state;
    /**
     * While true, menuItemHeight returns 100, the header and the menu rows move down, and the
     * title image is neither loaded nor drawn.
     */
    public static boolean paused;
    /**
     * Shared Panel singleton that holds dialog titles, help and about text and the credits view.
     */
    Panel menuDialog = Panel.getInstance();
    /**
     * Whether music stopped by pauseOnHide may be restarted; checkPauseMusic clears it once
     * GameView no longer reports music playing.
     */
    private boolean musicToResume;
    /**
     * While true, updateFrame only watches for the right soft key and paintState draws the paused
     * notice in place of the current state.
     */
    private boolean showingPause;
    /**
     * Which prompt setupDialog builds (0, 1 or 2); setOpenDialog sets it just before entering
     * state 31.
     */
    private byte dialogType;
    /**
     * Commands that the confirm and cancel buttons send in state 31; setupDialog fills them in per
     * dialog type.
     */
    private byte dialogOption;
    private byte dialogCancelOption;
    private boolean dialogVisible;
    private boolean dialogHasCancel;
    /**
     * Set with the last data table, so a later pass through state 4 skips loading steps 10 to 60.
     */
    private boolean dataLoaded;
    private ColorRamp fadeRamp;
    private LoadingScreenView loadingScreen;
    /**
     * Stopping height for the rising header image in the credits sequence, taken from
     * Screen.centerY at start-up.
     */
    private static short minPos;
    /**
     * Row selected in the settings popup; clampSelection keeps it in step with menuCursorIndex.
     */
    private static int selectedIndex;
    private boolean soundEnabled;
    /**
     * Volume level from 0 to 5 as shown by volumeSprite; levelToVolume scales it to
     * Settings.volume.
     */
    private byte volumeIndex;
    /**
     * Number of rows the settings popup offers, 1 or 2, as chosen by initSelection.
     */
    private int menuCount;
    /**
     * Settings row under the cursor: 0 is the sound toggle and 1 the volume level, even when only
     * one row is shown.
     */
    private byte menuCursorIndex;
    private static Sprite volumeSprite;
    private static Sprite soundSprite;
    /**
     * Index into Config.helpPages of the page shown in state 10.
     */
    private byte selectedLevel;
    /**
     * Full-screen area handed to the popup for layout and for measuring text width.
     */
    public Rect area = new Rect(0, 0, Screen.width, Screen.height);
    /**
     * True while the in-play pause menu is up; pauseOnHide checks it so the menu is not opened a
     * second time.
     */
    public boolean pauseMenuShown = false;
    /**
     * True while the pause menu asks to confirm the return to the main menu; updateNavigation then
     * sends different commands.
     */
    public boolean confirmReturn = false;
    /**
     * Pause-menu entries as labelFont frame numbers, chosen in initMenuPanels; confirmMenuAction
     * switches on these codes.
     */
    private static byte[] menuOrder;
    private ListCursor menuCursor;
    private ListPanel menuPanel;
    public MenuButton confirmButton;
    public MenuButton cancelButton;
    public MenuButton leftButton;
    public MenuButton rightButton;
    public static Sprite rightArrow;
    public static Sprite leftArrow;
    /**
     * Progress of state 4, from 0 to 100 in steps of 5 with one step per frame; it is also the
     * value drawn by the progress bar.
     */
    private byte loadStep;
    /**
     * Guards the one-time scene resource load at loading step 65.
     */
    private boolean assetsLoaded = false;
    /**
     * Guards the one-time fade ramp and menu panel setup at loading step 80.
     */
    private boolean mapLoaded = false;
    private FadeLayer timerBar;
    private GlowEffect infoBar;
    /**
     * Main-menu entries as labelFont frame numbers, which double as command codes for
     * updateMenuCommand and activateMenuItem.
     */
    private static byte[] mainMenuOrder;
    private ListCursor mainCursor;
    private ListPanel mainMenuPanel;
    public static Image titleImage;
    public static FrameStrip labelFont;
    public static Sprite pageArrow;
    public FrameStrip numberFont;
    private static FrameStrip settingLabels;
    public boolean aborted;
    /**
     * Whether the open popup (states 9 to 11) was opened from the pause menu; when it closes this
     * decides between going back to play and going back to the main menu.
     */
    public boolean fromPause;
    private static short timerY = 10;
    /**
     * Slide offset in pixels for the newly selected main-menu row. A value of 10 or more means the
     * slide is over, which is why it starts at 10; each cursor move resets it to 0 and
     * paintMenuRow raises it.
     */
    public static int cursorShift = 10;
    private static Image cachedImage;
    /**
     * Step of the credits sequence in state 20: 1 scrolls the text and 2 raises the header image.
     */
    private byte subState;
    private short bannerY = 60;
    /**
     * Y position of the header image in credits step 2; it starts at the screen bottom and moves
     * up to minPos.
     */
    private short headerY;
    private Image headerImage;
    private ListCursor levelCursor;
    private Sprite selectorSprite;
    private Sprite headerSprite;
    /**
     * Buffer used when Config.useOffscreen is on: each frame is painted into it and then copied to
     * the screen.
     */
    private Image offscreenImage;
    private Graphics offscreenGraphics;
    /**
     * Per-row slide animators for the main menu, slots for sliding in (state 23) and items for
     * sliding out (state 25); paintMenuRow reads their x positions.
     */
    public ScrollBar[] slots;
    public ScrollBar[] items;
    private MenuScreen helpScreen;
    public MenuScreen bottomScreen;

    /**
     * instance is set first so code reached from the calls below can use getInstance. The start
     * state 32 is entered last, once the buttons and the saved settings exist.
     */
    public GameView2() {
        instance = this;
        paused = false;
        ResourcePack.setCacheEnabled(true);
        Draw.useFont(Draw.defaultFont);
        applyStartState();
        initUi();
        Settings.init();
        // Reads the record named hasRecord with code 9; resetGame and the credits step write the
        // same pair back.
        Settings.getInstance().loadRecord("hasRecord", (byte)9);
        changeState((byte)32);
    }

    private void applyStartState() {
        // Platform 31 always paints through the offscreen buffer. minPos is taken here so it
        // follows the screen size.
        if (Screen.platform == 31) {
            Config.useOffscreen = true;
        }
        if (Config.useOffscreen) {
            createOffscreen();
        }
        minPos = (short)Screen.centerY;
    }

    public static GameView2 getInstance() {
        return instance;
    }

    @Override
    protected void hideNotify() {
        // Screen.notifyPause decides which callbacks handle pausing, hideNotify and showNotify
        // when true or onPause and onResume when false, so each pause is handled only once.
        if (Screen.notifyPause) {
            pauseOnHide();
        }
    }

    /**
     * Clears the key state so nothing counts as pressed on return, pauses sound and shows the
     * paused notice. In play (state 8) with a battle running it also opens the pause menu, unless
     * that menu is already up.
     */
    private void pauseOnHide() {
        GameCanvas.keys.clear();
        if (Config.musicEnabled) {
            GameView.pauseSound();
            // musicToResume records that music should resume later; it is set only when resuming
            // would be allowed now.
            if (canResume()) {
                musicToResume = true;
            }
        }
        markPaused();
        if (!pauseMenuShown && getState() == 8 && GameView.getInstance().isBattleActive()) {
            pauseGame();
        }
    }

    private void markPaused() {
        showingPause = true;
    }

    /**
     * The only way out of the paused notice: the right soft key or its touch zone sends command
     * 32, which runCommand maps to clearPauseFlag.
     */
    private void handleResumeKey() {
        if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            rightButton.trigger(32);
        }
    }

    private void paintPausedNotice(Graphics graphics) {
        // Darkens the whole screen before the centered text and the right button are drawn.
        Panel.fillBar(graphics, 0, 0, Screen.width, Screen.height, 0, 60, true);
        Draw.drawShadowText(graphics, "\u6682\u505c", Screen.centerX, Screen.centerY, 15790136, 8402984, Graphics.BASELINE | Graphics.HCENTER);
        paintButton(graphics, (byte)2, (byte)4);
    }

    /**
     * Leaves the paused notice and lets checkPauseMusic restart the music if musicToResume was
     * set.
     */
    public void clearPauseFlag() {
        showingPause = false;
        if (Config.musicEnabled) {
            checkPauseMusic();
        }
    }

    private void resumeOnShow() {
        // Drops keys that were pressed while the canvas was hidden.
        GameCanvas.keys.clear();
    }

    @Override
    protected void showNotify() {
        if (Screen.notifyPause) {
            resumeOnShow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Screen.notifyPause) {
            resumeOnShow();
        }
    }

    @Override
    public void onPause() {
        if (!Screen.notifyPause) {
            pauseOnHide();
        }
        // Also drops any event that was queued before the pause.
        pendingEvent = null;
    }

    @Override
    public void onStart() {
        pendingEvent = null;
    }

    /**
     * Runs each frame while music is enabled. If GameView reports music playing, it is resumed
     * whenever canResume allows it; otherwise the pending flag is dropped, so a stopped track is
     * not restarted later.
     */
    public void checkPauseMusic() {
        if (musicToResume) {
            if (GameView.isMusicPlaying()) {
                if (canResume()) {
                    GameView.resumeSound();
                }
            } else {
                musicToResume = false;
            }
        }
    }

    /**
     * Music may resume only when a sound name is set and is not die.mid, the state is not one that
     * isResumeBlocked lists, and the battle is not over.
     */
    private boolean canResume() {
        String sndName = GameView.getSoundName();
        if (sndName != null && !sndName.equals("die.mid") && !isResumeBlocked() && !GameView.getInstance().isBattleOver()) {
            return true;
        }
        return false;
    }

    /**
     * States 1, 2, 4 and 16 block resuming music; all other states allow it.
     */
    private boolean isResumeBlocked() {
        boolean blocked = false;
        switch (getState()) {
            case 1:
            case 2:
            case 4:
            case 16: {
                blocked = true;
                break;
            }
        }
        return blocked;
    }

    /**
     * Stores the new state and then runs its entry step; codes with no case here, such as 2, 8 or
     * 16, only change the code. The state is written first because entry steps such as
     * updateMenuState read it.
     */
    public void changeState(byte newState) {
        state = newState;
        switch (state) {
            case 1: {
                initLoading();
                break;
            }
            case 4: {
                resetLoadStep();
                break;
            }
            case 5: {
                checkMenuMusic();
                break;
            }
            case 7: {
                Cutscene.getInstance().start(1, true);
                break;
            }
            case 9:
            case 10:
            case 11: {
                updateMenuState();
                break;
            }
            case 20: {
                initResources();
                break;
            }
            case 22: {
                initLevelList();
                break;
            }
            case 23: {
                startSlideIn();
                break;
            }
            case 24: {
                updateTimer();
                break;
            }
            case 25: {
                startSlideOut();
                break;
            }
            case 31: {
                setupDialog();
                break;
            }
            case 32: {
                initHelp();
                break;
            }
            case 33: {
                onNoAction();
                break;
            }
        }
    }

    private void startSlideOut() {
        resetItems();
    }

    private void startSlideIn() {
        resetSlots();
    }

    public byte getState() {
        return state;
    }

    @Override
    protected void updateFrame() {
        // Called from render once per frame. While the paused notice is up nothing else runs;
        // otherwise pending music is checked and the update for the current state runs.
        if (showingPause) {
            handleResumeKey();
            return;
        }
        if (Config.musicEnabled) {
            checkPauseMusic();
        }
        switch (state) {
            case 1: {
                updateLoading();
                break;
            }
            case 2: {
                updateSoundChoice();
                break;
            }
            case 4: {
                advanceLoading();
                break;
            }
            case 5: {
                updateSubmenu();
                break;
            }
            case 7: {
                Cutscene.getInstance().update();
                break;
            }
            case 8: {
                GameView.getInstance().update();
                break;
            }
            case 9:
            case 10:
            case 11: {
                updateMenuAction();
                break;
            }
            case 20: {
                updateLoadingTask();
                break;
            }
            case 22: {
                updateLevelList();
                break;
            }
            case 23: {
                updateSlotsStep();
                break;
            }
            case 24: {
                advanceTimer();
                break;
            }
            case 25: {
                updateItemsStep();
                break;
            }
            case 31: {
                updateDialog();
                break;
            }
            case 32: {
                updateHelpPanel();
                break;
            }
            case 33: {
                updateBottomScreen();
                break;
            }
        }
    }

    @Override
    protected void render(Graphics graphics) {
        // Uses Draw's current font when one is set, so text drawn below matches Draw's
        // measurements.
        Font font = Draw.getFont();
        if (font != null) {
            graphics.setFont(font);
        }
        boolean landscape = false;
        // On platform 9 a canvas wider than it is tall is not supported: updates stop and only a
        // warning is drawn until the canvas turns back.
        if (Screen.platform == 9 && this.getWidth() > this.getHeight()) {
            landscape = true;
        }
        // Game logic runs inside render, before painting, so each paint advances one frame. It is
        // skipped while InputLock is locked, and initUi binds all four soft buttons to that lock.
        if (!landscape && !InputLock.getInstance().locked) {
            updateFrame();
        }
        if (landscape) {
            paintLandscapeWarning(graphics);
        } else if (Config.useOffscreen) {
            paintOffscreen(graphics);
        } else {
            paintState(graphics);
        }
    }

    private void paintLandscapeWarning(Graphics graphics) {
        // Uses the canvas size rather than Screen's, so the warning and its clip cover the canvas
        // as it is actually shaped right now.
        int w = this.getWidth();
        int h = this.getHeight();
        Draw.saveClip(graphics);
        Draw.setClip(graphics, 0, 0, w, h);
        graphics.setColor(0);
        graphics.fillRect(0, 0, w, h);
        String line1 = "\u6e38\u620f\u4e0d\u652f\u6301\u6a2a\u5c4f";
        String line2 = "\u8bf7\u5173\u95ed\u952e\u76d8\u7ad6\u5c4f\u6e38\u620f";
        // The two lines are centered 2 pixels above and below the middle, the first anchored at
        // its bottom and the second at its top.
        int cx = w >> 1;
        int cy = h >> 1;
        int color = 15790136;
        int shadow = 8402984;
        Draw.drawShadowText(graphics, line1, cx, cy - 2, color, shadow, Graphics.BOTTOM | Graphics.HCENTER);
        Draw.drawShadowText(graphics, line2, cx, cy + 2, color, shadow, Graphics.TOP | Graphics.HCENTER);
        Draw.restoreClip(graphics);
    }

    private void paintState(Graphics graphics) {
        // States 5, 23 and 25 share one painter because the menu itself is the same; paintMenuRow
        // takes the row positions from the state.
        if (showingPause) {
            paintPausedNotice(graphics);
            return;
        }
        switch (state) {
            case 1: {
                paintLoading(graphics);
                break;
            }
            case 2: {
                paintSound(graphics);
                break;
            }
            case 4: {
                paintLoadingScreen(graphics);
                break;
            }
            case 5:
            case 23:
            case 25: {
                paintSubmenu(graphics);
                break;
            }
            case 7: {
                Cutscene.getInstance().paint(graphics);
                break;
            }
            case 8: {
                GameView.getInstance().paint(graphics);
                break;
            }
            case 9:
            case 10:
            case 11: {
                paintMenuScreen(graphics, fromPause);
                break;
            }
            case 20: {
                paintDataTask(graphics);
                break;
            }
            case 22: {
                paintLevelList(graphics);
                break;
            }
            case 24: {
                paintTimer(graphics);
                break;
            }
            case 31: {
                paintDialog(graphics);
                break;
            }
            case 32: {
                paintHelpPanel(graphics);
                break;
            }
            case 33: {
                paintBottomScreen(graphics);
                break;
            }
        }
    }

    /**
     * Entering state 31 runs setupDialog, which reads dialogType, so the type has to be stored
     * first.
     */
    private void setOpenDialog(byte type) {
        dialogType = type;
        changeState((byte)31);
    }

    /**
     * Starts with both buttons shown, then sets the commands per type. Type 0 confirms with 8
     * (save and exit) and cancels with 9 (back). Type 1 confirms with 31 (reset and new game) and
     * cancels with 9. Type 2 has only a confirm button, which sends 9.
     */
    private void setupDialog() {
        dialogVisible = true;
        dialogHasCancel = true;
        dialogOption = 0;
        dialogCancelOption = 0;
        switch (dialogType) {
            case 0: {
                dialogOption = 8;
                dialogCancelOption = 9;
                menuDialog.setTitle("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417\uff1f");
                break;
            }
            case 1: {
                dialogOption = 31;
                dialogCancelOption = 9;
                menuDialog.setTitle("\u5f00\u59cb\u6e38\u620f\u4f1a\u6e05\u7a7a\u6240\u6709\u8bb0\u5f55\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
                break;
            }
            case 2: {
                dialogOption = 9;
                menuDialog.setTitle("\u5f00\u59cb\u6e38\u620f\u540e\u624d\u80fd\u7ee7\u7eed\u6e38\u620f\u3002");
                dialogHasCancel = false;
                break;
            }
        }
    }

    private void updateDialog() {
        // The left soft key confirms while the dialog is shown. The right one cancels only when
        // the dialog type allows it, so type 2 ignores it.
        if (GameCanvas.keys.isPressed(Keys.SOFT_LEFT) || isKeyPressed(Keys.SOFT_LEFT)) {
            if (dialogVisible) {
                confirmButton.trigger(dialogOption);
            }
        } else if ((GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) && dialogHasCancel) {
            cancelButton.trigger(dialogCancelOption);
        }
    }

    private void paintDialog(Graphics graphics) {
        // Button placement matches updateDialog: confirm is on the first pair and cancel on the
        // second, and cancel is drawn only when it is allowed.
        paintBackground(graphics, false);
        menuDialog.drawFrame(graphics);
        if (dialogVisible) {
            paintButton(graphics, (byte)1, (byte)1);
        }
        if (dialogHasCancel) {
            paintButton(graphics, (byte)2, (byte)2);
        }
    }

    /**
     * Clears saved progress, marks the settings unmodified, writes the hasRecord record and then
     * calls startLevel(1, 3), the same call that startNewGame makes.
     */
    public void resetGame() {
        Settings.reset();
        Settings.getInstance().setModified(false);
        Settings.getInstance().saveRecord("hasRecord", (byte)9);
        GameView.getInstance().startLevel(1, 3);
    }

    /**
     * Reads one entry of a resource pack into memory and passes a DataInputStream over its bytes
     * to readResource, where the type byte selects the parser. An IOException is printed through
     * Utils and not passed on.
     */
    public static void loadResource(String resource, String entry, byte type) {
        try {
            Resource file = new ResourcePack(resource, false).load(entry);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(file.getBytes()));
            readResource(type, in);
            in.close();
        }
        catch (IOException e) {
            Utils.printError(e);
        }
    }

    /**
     * Maps a type code to the reader that consumes the stream. Codes 0, 11, 12 and any above 26
     * match no case and read nothing.
     */
    private static void readResource(byte type, DataInputStream in) throws IOException {
        switch (type) {
            case 1: {
                DataTables.getInstance().readEnemies(in);
                break;
            }
            case 2: {
                DataTables.getInstance().readPlayers(in);
                break;
            }
            case 3: {
                DataTables.getInstance().readBosses(in);
                break;
            }
            case 4: {
                DataTables.getInstance().readEnemyData(in);
                break;
            }
            case 5: {
                DataTables.getInstance().readHurts(in);
                break;
            }
            case 6: {
                DataTables.getInstance().readConditions(in);
                break;
            }
            case 7: {
                DataTables.getInstance().readConditionGroups(in);
                break;
            }
            case 8: {
                TextTable.getInstance().readRows(in);
                break;
            }
            case 9: {
                TextTable.getInstance().readColumns(in);
                break;
            }
            case 10: {
                TextTable.getInstance().readLabels(in);
                break;
            }
            case 13: {
                DataTables.getInstance().readPropTypes(in);
                break;
            }
            case 14: {
                DataTables.getInstance().readBuffs(in);
                break;
            }
            case 15: {
                DataTables.getInstance().readHurtData(in);
                break;
            }
            case 16: {
                DataTables.getInstance().readActions(in);
                break;
            }
            case 17: {
                DataTables.getInstance().readPackages(in);
                break;
            }
            case 18: {
                DataTables.getInstance().readPackageGroups(in);
                break;
            }
            case 19: {
                DataTables.getInstance().readDataDeploy(in);
                break;
            }
            case 20: {
                ConfigReader.getInstance().readConfig(in);
                break;
            }
            case 21: {
                ItemLoader.getInstance().readItems(in);
                break;
            }
            case 22: {
                ItemCatalog.getInstance().readStateFrom(in);
                break;
            }
            case 23: {
                GameView.getInstance().readHeaderAll(in);
                break;
            }
            case 24: {
                ParamStore.getInstance().readInts(in);
                break;
            }
            case 25: {
                ResourceStore.getInstance().readResources(in);
                break;
            }
            case 26: {
                ParamStore.getInstance().readBytes(in);
                break;
            }
        }
    }

    /**
     * Builds the fade ramp and GameView's light effect; it runs once, from loading step 80 through
     * startLoadingUi.
     */
    private void initTileScene() {
        buildFadeRamp();
        GameView.getInstance().initLightEffect();
    }

    /**
     * Builds a 24-entry ramp. Entry 0 is set to 0, then fill is given entries 0 to 15 going from
     * Draw.alpha(100) to Draw.alpha(60) and entries 16 to 23 going from Draw.alpha(60) to
     * Draw.alpha(0), so the two ranges meet at the same value.
     */
    private void buildFadeRamp() {
        int size = 24;
        int full = Draw.alpha(100);
        int half = Draw.alpha(60);
        int none = Draw.alpha(0);
        fadeRamp = new ColorRamp(size, false);
        fadeRamp.set(0, 0);
        fadeRamp.fill(0, 15, full, half);
        fadeRamp.fill(16, size - 1, half, none);
    }

    private void initMenuPanels() {
        // The settings entry (2) is only offered where sound or music can be changed.
        if (!Screen.soundSwitch && !Config.musicEnabled || Screen.platform == 6) {
            mainMenuOrder = new byte[]{0, 1, 9, 3, 4, 5};
            menuOrder = new byte[]{1, 7, 6, 8};
        } else {
            mainMenuOrder = new byte[]{0, 1, 9, 2, 3, 4, 5};
            menuOrder = new byte[]{1, 7, 2, 6, 8};
        }
        // The main panel's rect gets menuItemHeight as its third argument, and its rows step by
        // labelFont's frame height. The cursors fetched here drive the selection and the visible
        // range that paintMenuRow and paintMainMenu draw.
        Rect mainMenuArea = Panel.makeRect(0, 0, menuItemHeight());
        mainMenuPanel = new ListPanel(mainMenuArea, mainMenuOrder.length, labelFont.getFrameHeight(), 22);
        mainCursor = mainMenuPanel.getCursor();
        Rect pauseMenuArea = Panel.makeRect(0, 0);
        menuPanel = new ListPanel(pauseMenuArea, menuOrder.length, labelFont.getFrameHeight(), 20);
        menuCursor = menuPanel.getCursor();
    }

    /**
     * Returns 100 while paused and the title image height otherwise. When not paused, titleImage
     * must already exist, which holds because loading step 70 runs before step 80.
     */
    private int menuItemHeight() {
        int h = 100;
        if (!paused) {
            h = titleImage.getHeight();
        }
        return h;
    }

    /**
     * Entry step of state 1. updateLoading drops the view once it reports done and moves to state
     * 16.
     */
    private void initLoading() {
        loadingScreen = new LoadingScreenView(2);
        loadingScreen.start();
    }

    private void updateLoading() {
        loadingScreen.update();
        if (loadingScreen.isDone()) {
            loadingScreen = null;
            changeState((byte)16);
        }
    }

    private void paintLoading(Graphics graphics) {
        loadingScreen.paint(graphics);
    }

    private void updateSoundChoice() {
        // The left soft key sends command 1 (sound on, then loading); the right sends command 2
        // (sound off, then loading).
        if (GameCanvas.keys.isPressed(Keys.SOFT_LEFT) || isKeyPressed(Keys.SOFT_LEFT)) {
            confirmButton.trigger(1);
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            cancelButton.trigger(2);
        }
    }

    public void turnSoundOn() {
        // A stored volume of 0 would leave sound silent, so turning sound on restores 60 in that
        // case and keeps any other value.
        if (Settings.volume == 0) {
            Settings.volume = 60;
        }
        GameView.setSoundVolume(Settings.volume);
    }

    public void turnSoundOff() {
        // Volume 0 stands for sound off; turnSoundOn checks for exactly this value.
        Settings.volume = 0;
        GameView.setSoundVolume(Settings.volume);
    }

    public void enterLoadMenu() {
        changeState((byte)4);
    }

    private void paintSound(Graphics graphics) {
        Draw.clear(graphics);
        graphics.setColor(5435109);
        graphics.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", Screen.centerX, Screen.centerY - 4, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("\u5f00\u542f\u58f0\u97f3\uff0c\u589e\u5f3a\u6e38\u620f\u4f53\u9a8c", Screen.centerX, Screen.centerY + 4, Graphics.TOP | Graphics.HCENTER);
        paintButton(graphics, (byte)1, (byte)1);
        paintButton(graphics, (byte)2, (byte)2);
    }

    /**
     * Copies the saved settings into the popup; a stored volume of 60 becomes level 3, since 5 *
     * 60 / 100 is 3.
     */
    private void applyStoredVolume() {
        setSoundEnabled(Settings.soundOn);
        setVolume(volumeToLevel(Settings.volume));
    }

    /**
     * Writes the popup's choices back; level 3 is stored as volume 60, since 3 * 100 / 5 is 60.
     */
    private void saveSettings() {
        Settings.soundOn = soundEnabled;
        Settings.volume = levelToVolume(volumeIndex);
    }

    /**
     * Without music only the sound row exists (row 0). Without a sound switch only the volume row
     * exists (row 1). With both there are two rows and the cursor starts on sound.
     */
    private void initSelection() {
        if (!Config.musicEnabled) {
            menuCount = 1;
            menuCursorIndex = 0;
        } else if (!Screen.soundSwitch) {
            menuCount = 1;
            menuCursorIndex = 1;
        } else {
            menuCount = 2;
            menuCursorIndex = 0;
        }
        selectedIndex = 0;
    }

    /**
     * Per-frame input for the settings popup. Up and down move between rows; left and right flip
     * sound on row 0 or step the volume on row 1. The right soft key sends command 5, which saves
     * the choices and closes the popup.
     */
    private void updateSelection() {
        updateMenuCursor();
        clampSelection();
        if (GameCanvas.keys.isPressed(Keys.LEFT)) {
            switch (menuCursorIndex) {
                case 0: {
                    toggleSound();
                    break;
                }
                case 1: {
                    moveSelection(false);
                    break;
                }
            }
        } else if (GameCanvas.keys.isPressed(Keys.RIGHT)) {
            switch (menuCursorIndex) {
                case 0: {
                    toggleSound();
                    break;
                }
                case 1: {
                    moveSelection(true);
                    break;
                }
            }
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            rightButton.trigger(5);
        }
    }

    private void toggleSound() {
        // Left and right both flip the value, so either key toggles sound.
        if (soundEnabled) {
            setSoundEnabled(false);
        } else {
            setSoundEnabled(true);
        }
    }

    /**
     * Steps the volume level by one and wraps around. From 5, pressing right gives 6, which wraps
     * to 0; from 0, pressing left gives -1, which wraps to 5.
     */
    private void moveSelection(boolean up) {
        if (up) {
            ++volumeIndex;
        } else {
            --volumeIndex;
        }
        if (volumeIndex < 0) {
            setVolume(5);
        } else if (volumeIndex > 5) {
            setVolume(0);
        } else {
            setVolume(volumeIndex);
        }
    }

    /**
     * Keeps selectedIndex within 0 to menuCount - 1 and moves menuCursorIndex only when the index
     * really changed, so the two stay the same distance apart. With a single row there is nothing
     * to move.
     */
    private void clampSelection() {
        if (menuCount == 1) {
            return;
        }
        if (GameCanvas.keys.isPressed(Keys.UP)) {
            int before = selectedIndex;
            --selectedIndex;
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }
            if (before != selectedIndex) {
                --menuCursorIndex;
            }
        } else if (GameCanvas.keys.isPressed(Keys.DOWN)) {
            int before = selectedIndex;
            ++selectedIndex;
            if (selectedIndex > menuCount - 1) {
                selectedIndex = menuCount - 1;
            }
            if (before != selectedIndex) {
                ++menuCursorIndex;
            }
        }
    }

    /**
     * Places the sound row above the popup center and the volume row below it. When one row is
     * missing, the remaining one is moved near the center. Model 12 lifts everything by 6 pixels,
     * and the arrows are drawn 35 pixels to either side of the row under the cursor.
     */
    private void paintSelection(Graphics graphics) {
        PopupMenu popup = PopupMenu.getInstance();
        popup.setArea(area);
        int centerX = popup.layout.centerX();
        int baseY = popup.layout.centerY() + 5;
        int gap = 7;
        // The sound label and sprite stack upward from the center: their top lies the gap, one
        // sound frame height and one label height above baseY.
        int soundTop = baseY - gap - soundSprite.getFrameBounds(0).height - settingLabels.getFrameHeight();
        int soundMid = soundTop + soundSprite.getFrameBounds(0).height / 2;
        int soundLabelX = centerX;
        int soundLabelY = soundTop;
        int soundX = soundLabelX;
        int soundY = soundMid + 45;
        int volumeLabelX = centerX;
        int volumeLabelY = baseY + gap * 2;
        int volumeX = volumeLabelX;
        int volumeY = volumeLabelY + gap + volumeSprite.getFrameBounds(0).height / 4 + 50;
        int anchor = Graphics.TOP | Graphics.HCENTER;
        // Each branch below moves only the row that is still drawn, since a row is painted only
        // when its feature flag is on.
        if (!Config.musicEnabled) {
            soundLabelY = baseY - gap - soundSprite.getFrameBounds(0).height / 2 - 10;
            soundY = baseY + 30;
        }
        if (!Screen.soundSwitch) {
            volumeLabelY = baseY - gap - volumeSprite.getFrameBounds(0).height / 2 - 10;
            volumeY = baseY + 30;
        }
        if (Screen.model == 12) {
            soundLabelY -= 6;
            soundY -= 6;
            volumeLabelY -= 6;
            volumeY -= 6;
        }
        if (Screen.soundSwitch) {
            settingLabels.drawFrame(graphics, 0, 0, soundLabelX, soundLabelY, anchor);
            soundSprite.draw(graphics, soundX, soundY);
            soundSprite.tick();
        }
        if (Config.musicEnabled) {
            settingLabels.drawFrame(graphics, 1, 0, volumeLabelX, volumeLabelY, anchor);
            volumeSprite.draw(graphics, volumeX, volumeY);
            volumeSprite.tick();
        }
        // The arrows are placed at a fixed offset from the mid-height of the selected row's
        // sprite.
        int cursorX = 0;
        int cursorY = 0;
        switch (menuCursorIndex) {
            case 0: {
                cursorX = soundX;
                cursorY = soundY + soundSprite.getFrameBounds(0).height / 2 - 40;
                break;
            }
            case 1: {
                cursorX = volumeX;
                cursorY = volumeY + volumeSprite.getFrameBounds(0).height / 2 - 30;
                break;
            }
        }
        paintArrows(graphics, cursorX + 35, cursorX - 35, cursorY);
    }

    /**
     * Command 5: stores the choices, applies the volume and then closes the popup.
     */
    public void applySettings() {
        saveSettings();
        GameView.setSoundVolume(Settings.volume);
        clearMenu();
    }

    private void setSoundEnabled(boolean enabled) {
        // Animation 0 shows sound on and animation 1 shows it off; switching on also calls
        // SoundPlayer.play(500).
        if (enabled) {
            soundSprite.setAnimation(0);
            SoundPlayer.getInstance().play(500);
        } else {
            soundSprite.setAnimation(1);
        }
        soundEnabled = enabled;
    }

    private void setVolume(int idx) {
        if (Config.musicEnabled) {
            // The volume sprite counts the other way: level 5 uses animation 0 and level 0 uses
            // animation 5. The level is applied to the sound at once, so changes are heard before
            // saving; level 2, for example, plays at 40.
            volumeSprite.setAnimation(5 - idx);
        }
        volumeIndex = (byte)idx;
        GameView.setSoundVolume(levelToVolume(idx));
    }

    /**
     * Integer division truncates: volume 50 becomes level 2 (250 / 100), and levelToVolume(2)
     * gives 40, so a volume between levels drops to the level below once it is saved.
     */
    private int volumeToLevel(int vol) {
        return 5 * vol / 100;
    }

    private int levelToVolume(int lvl) {
        return lvl * 100 / 5;
    }

    /**
     * Lays out help page idx to the popup's measured width less 5 pixels and keeps the result in
     * menuDialog.pageText; idx must be a valid index into Config.helpPages.
     */
    private void showLevelText(int idx) {
        int width = PopupMenu.getInstance().measure(area).width - 5;
        selectedLevel = (byte)idx;
        String text = menuDialog.createMenus(Config.helpPages[selectedLevel]);
        menuDialog.pageText = menuDialog.pageView.layoutText(text, width);
    }

    /**
     * Left and right turn pages without wrapping, so with 4 pages pressing right on index 3 does
     * nothing. The right soft key sends command 4, which closes the popup.
     */
    private void updateLevelInput() {
        menuDialog.scrollTo(0);
        menuDialog.updateSelection();
        updateMenuCursor();
        if (GameCanvas.keys.isPressed(Keys.LEFT)) {
            if (selectedLevel > 0) {
                moveMenuUp();
            }
        } else if (GameCanvas.keys.isPressed(Keys.RIGHT)) {
            int total = getMenuCount();
            if (selectedLevel < total - 1) {
                moveMenuDown();
            }
        }
        if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            rightButton.trigger(4);
        }
    }

    /**
     * Starts animation 1 on the arrow for the pressed direction; paintArrows sets it back to 0
     * when it ends.
     */
    public void updateMenuCursor() {
        if (GameCanvas.keys.isPressed(Keys.LEFT)) {
            leftArrow.setAnimation(1);
        } else if (GameCanvas.keys.isPressed(Keys.RIGHT)) {
            rightArrow.setAnimation(1);
        }
    }

    public void moveMenuUp() {
        PopupMenu popup = PopupMenu.getInstance();
        showLevelText(selectedLevel - 1);
        menuDialog.adjustScroll(menuDialog.pageText, popup.measure(area));
    }

    public void moveMenuDown() {
        PopupMenu popup = PopupMenu.getInstance();
        showLevelText(selectedLevel + 1);
        menuDialog.adjustScroll(menuDialog.pageText, popup.measure(area));
    }

    public void clearMenu() {
        PopupMenu.getInstance().reset();
    }

    public int getMenuCount() {
        return Config.helpPages.length;
    }

    /**
     * Draws current, separator and total around x: current sits one frame width left of x for each
     * digit, the separator is at x and total starts one frame width after. With a frame width of
     * 8, current 3 and total 12, current is drawn at x - 8 and total at x + 8.
     */
    public void paintPageNumber(Graphics graphics, int current, int total, int x, int y) {
        int[] totalDigits = Utils.toDigits(total);
        int[] currentDigits = Utils.toDigits(current);
        int[] separator = new int[1];
        int currentX = x - currentDigits.length * numberFont.getFrameWidth();
        int totalX = x + numberFont.getFrameWidth();
        // frame 10 of the number strip is the separator
        separator[0] = 10;
        numberFont.drawDigits(graphics, currentDigits, currentX, y, 0, Graphics.TOP | Graphics.HCENTER);
        numberFont.drawDigits(graphics, separator, x, y, 0, Graphics.TOP | Graphics.HCENTER);
        numberFont.drawDigits(graphics, totalDigits, totalX, y, 0, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * About page input (state 11). Scrolling goes through menuDialog, and the right soft key sends
     * command 3 to close.
     */
    private void updateConfirmCancel() {
        menuDialog.scrollTo(-2);
        menuDialog.updateSelection();
        if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            rightButton.trigger(3);
        }
    }

    /**
     * Entry step for states 10 and 11. State 10 shows help page 0 and fits its scroll; state 11
     * lays out Config.aboutText to the popup width and resets the view.
     */
    private void paintItemPrompt(PopupMenu popup) {
        int width = popup.measure(area).width - 5;
        switch (state) {
            case 10: {
                showLevelText(0);
                TextBlock row = menuDialog.pageText;
                menuDialog.moveCursor(12895428, 3750201, (byte)0);
                menuDialog.adjustScroll(row, popup.measure(area));
                return;
            }
            case 11: {
                String res = menuDialog.createMenus(Config.aboutText);
                menuDialog.aboutText = menuDialog.aboutView.layoutText(res, width);
                TextBlock row = menuDialog.aboutText;
                menuDialog.moveCursor(12895428, 3750201, (byte)0);
                menuDialog.resetView(row, popup.measure(area));
                break;
            }
        }
    }

    /**
     * Entry step for states 9 to 11: opens the popup, then loads the saved settings or lays out
     * the text it will show.
     */
    private void updateMenuState() {
        PopupMenu popup = PopupMenu.getInstance();
        popup.open();
        switch (state) {
            case 9: {
                initSelection();
                applyStoredVolume();
                break;
            }
            case 10:
            case 11: {
                paintItemPrompt(popup);
                break;
            }
        }
    }

    /**
     * Acts on the popup's update result. 1 passes input to the handler for the state. 4 marks the
     * popup opening and refits the text. 5 marks it closing and restores the scroll; when that
     * update returns 0, control goes back to play (state 8) if the popup came from the pause menu,
     * and to handleBack otherwise.
     */
    private void updateMenuAction() {
        PopupMenu popup = PopupMenu.getInstance();
        switch (popup.update()) {
            case 1: {
                switch (state) {
                    case 9: {
                        updateSelection();
                        return;
                    }
                    case 10: {
                        updateLevelInput();
                        return;
                    }
                    case 11: {
                        updateConfirmCancel();
                        return;
                    }
                }
                return;
            }
            case 4: {
                popup.setOpening(true);
                switch (state) {
                    case 10: {
                        menuDialog.adjustScroll(menuDialog.pageText, popup.measure(area));
                        break;
                    }
                    case 11: {
                        menuDialog.resetView(menuDialog.aboutText, popup.measure(area));
                        break;
                    }
                }
                popup.update();
                break;
            }
            case 5: {
                popup.setClosing(true);
                switch (state) {
                    case 10: {
                        menuDialog.restoreScroll(menuDialog.pageText, popup.measure(area));
                        break;
                    }
                    case 11: {
                        menuDialog.restoreScroll(menuDialog.aboutText, popup.measure(area));
                        break;
                    }
                }
                if (popup.update() == 0) {
                    if (fromPause) {
                        restartScreen();
                        break;
                    }
                    handleBack();
                }
                break;
            }
        }
    }

    /**
     * The fromPause parameter receives the field of the same name from paintState. The state
     * chooses title 0, 1 or 2 and the content below it; help also adds arrows, the page number and
     * the more marker. The back button is drawn only once the popup has stopped animating.
     */
    private void paintMenuScreen(Graphics graphics, boolean fromPause) {
        PopupMenu popup = PopupMenu.getInstance();
        // When opened during play the map is drawn behind a dimmed backdrop and pauseMenuShown marks
        // the pause menu as shown.
        if (fromPause) {
            GameView.getInstance().paintWorld(graphics);
            Panel.fillArea(graphics, 0, 60);
            pauseMenuShown = true;
        } else {
            Draw.fillScreen(graphics, 1509898);
            paintHeader(graphics);
            if (!paused) {
                paintImageCentered(graphics, Screen.centerX, Screen.height - 20);
            }
        }
        popup.setArea(area);
        popup.draw(graphics);
        switch (state) {
            case 9: {
                popup.drawTitle(graphics, 0);
                paintSelection(graphics);
                break;
            }
            case 10: {
                popup.drawTitle(graphics, 1);
                menuDialog.paint(graphics);
                // The arrows sit 3 pixels outside the left and right edges of the popup frame, at
                // its vertical center.
                paintArrows(graphics, popup.frame.x + popup.frame.width + 3, popup.frame.x - 3, popup.layout.centerY());
                int total = getMenuCount();
                popup.drawPage(graphics, selectedLevel + 1, total);
                popup.drawMore(graphics, pageArrow, true);
                break;
            }
            case 11: {
                popup.drawTitle(graphics, 2);
                menuDialog.paint(graphics);
                popup.drawMore(graphics, pageArrow, false);
                break;
            }
        }
        if (!popup.isAnimating()) {
            paintButton(graphics, (byte)2, (byte)4);
        }
    }

    /**
     * Frees menu graphics before play starts: the header sprite, the title image on platform 6,
     * the bottom screen's footer and the cached image. It then enters state 8.
     */
    public void releaseScreen() {
        clearHeader();
        if (Screen.platform == 6) {
            clearTitleImage();
        }
        bottomScreen.releaseFooter();
        clearCachedImage();
        changeState((byte)8);
    }

    private void clearTitleImage() {
        if (titleImage != null) {
            titleImage = null;
        }
    }

    /**
     * Moves a bar one step according to its state. States 2, 4, 6 and 8 step with a second
     * argument of 1, and when that leaves the bar in state 1 its position is set to its target y.
     * States 3, 5, 7 and 9 step with 0, and any other state is left alone.
     */
    public void updateSlot(ScrollBar bar) {
        switch (bar.getState()) {
            case 2:
            case 4: {
                bar.step(true, (byte)1);
                if (bar.getState() != 1) break;
                bar.setPosition(bar.getY(), bar.getTargetY());
                break;
            }
            case 3:
            case 5: {
                bar.step(true, (byte)0);
                break;
            }
            case 6:
            case 8: {
                bar.step(false, (byte)1);
                if (bar.getState() != 1) break;
                bar.setPosition(bar.getY(), bar.getTargetY());
                break;
            }
            case 7:
            case 9: {
                bar.step(false, (byte)0);
                break;
            }
        }
    }

    /**
     * Opens the pause menu with its cursor reset and clears the aborted flag.
     */
    public void pauseGame() {
        pauseMenuShown = true;
        menuCursor.reset();
        aborted = false;
    }

    public void restartScreen() {
        changeState((byte)8);
    }

    public void onDialogClosed(boolean confirmed) {
        confirmReturn = false;
    }

    /**
     * Pause-menu input. While the return question is open, up and down are ignored and the soft
     * keys send 38 (exit to menu) or 34 (drop the question). Otherwise they send 18 (run the
     * selected entry) or 29 (close the menu).
     */
    public void updateNavigation() {
        if (GameCanvas.keys.isPressed(Keys.DOWN)) {
            if (!confirmReturn) {
                menuCursor.next();
            }
        } else if (GameCanvas.keys.isPressed(Keys.UP)) {
            if (!confirmReturn) {
                menuCursor.previous();
            }
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_LEFT) || isKeyPressed(Keys.SOFT_LEFT)) {
            if (confirmReturn) {
                confirmButton.trigger(38);
            } else {
                confirmButton.trigger(18);
            }
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            if (confirmReturn) {
                rightButton.trigger(34);
            } else {
                rightButton.trigger(29);
            }
        }
    }

    /**
     * Runs the selected pause entry by its code in menuOrder. 1 closes the game dialog and hides
     * the menu, 7 restarts the level, 2 and 6 open settings or help as popups over play, and 8
     * asks for confirmation before leaving.
     */
    public void confirmMenuAction() {
        int idx = menuCursor.getSelected();
        switch (menuOrder[idx]) {
            case 1: {
                GameView.getInstance().closeGameDialog();
                pauseMenuShown = false;
                break;
            }
            case 2: {
                openSettings(true);
                break;
            }
            case 6: {
                openHelp(true);
                break;
            }
            case 7: {
                GameView.getInstance().restartLevel();
                pauseMenuShown = false;
                break;
            }
            case 8: {
                confirmReturn = true;
                Panel.getInstance().setTitle("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417\uff1f");
                break;
            }
        }
    }

    /**
     * Draws the pause menu over a dimmed backdrop, with the confirmation frame on top while the
     * question is open.
     */
    public void paintPause(Graphics graphics) {
        paintMainBackground(graphics);
        if (confirmReturn) {
            Panel.getInstance().drawFrame(graphics);
        }
        paintButton(graphics, (byte)1, (byte)1);
        paintButton(graphics, (byte)2, (byte)4);
    }

    /**
     * Draws both arrows with their current frames, then advances each animation and sets it back
     * to animation 0 when done, so a press plays once.
     */
    public void paintArrows(Graphics graphics, int rightX, int leftX, int y) {
        int rightFrame = rightArrow.getFrameIndex();
        rightArrow.drawFrame(graphics, rightFrame, 0, rightX, y);
        int leftFrame = leftArrow.getFrameIndex();
        leftArrow.drawFrame(graphics, leftFrame, 2, leftX, y);
        rightArrow.tick();
        if (rightArrow.isAnimationDone()) {
            rightArrow.setAnimation(0);
        }
        leftArrow.tick();
        if (leftArrow.isAnimationDone()) {
            leftArrow.setAnimation(0);
        }
    }

    private void resetLoadStep() {
        loadStep = 0;
    }

    private void startLoadingAssets() {
        // Guarded so a later visit to state 4 does not load scene resources a second time.
        if (!assetsLoaded) {
            SceneResources.loadAll();
            menuDialog.init();
            assetsLoaded = true;
        }
    }

    private void startLoadingUi() {
        if (!mapLoaded) {
            initTileScene();
            initMenuPanels();
            mapLoaded = true;
        }
    }

    /**
     * Runs one load step per frame. loadStep rises by 5 each time, so each listed multiple runs
     * once; 100 is reached after 20 frames and the next frame calls finishLoading instead. Steps
     * up to 5 restart music, 10 to 60 read data tables unless dataLoaded is set, and 65 to 95 load
     * images and screens. Steps without a case, such as 0, 75 and 85, only move the bar.
     */
    private void advanceLoading() {
        if (loadStep == 100) {
            finishLoading();
            return;
        }
        if (loadStep <= 5) {
            switch (loadStep) {
                case 5: {
                    GameView.stopMusic();
                    if (Config.musicEnabled) {
                        // The menu track is loaded only with music enabled; stopMusic runs either
                        // way.
                        GameView.loadSoundEntry("/r4", "menu.mid", 1);
                        GameView.setSoundVolume(Settings.volume);
                    }
                    break;
                }
            }
        } else if (loadStep <= 60) {
            if (!dataLoaded) {
                switch (loadStep) {
                    case 10: {
                        loadResource("/r15", "system.std", (byte)1);
                        loadResource("/r15", "playerType.std", (byte)2);
                        break;
                    }
                    case 15: {
                        loadResource("/r15", "bossType.std", (byte)3);
                        loadResource("/r15", "enemyType.std", (byte)4);
                        break;
                    }
                    case 20: {
                        loadResource("/r15", "enemyData.std", (byte)5);
                        break;
                    }
                    case 25: {
                        loadResource("/r15", "enemyGroup.std", (byte)6);
                        break;
                    }
                    case 30: {
                        loadResource("/r15", "enemyFactory.std", (byte)7);
                        break;
                    }
                    case 35: {
                        loadResource("/r15", "propType.std", (byte)8);
                        loadResource("/r15", "package.std", (byte)9);
                        loadResource("/r15", "packageGroup.std", (byte)10);
                        loadResource("/r15", "dataDeploy.std", (byte)13);
                        break;
                    }
                    case 40: {
                        loadResource("/r15", "BuffData.std", (byte)14);
                        loadResource("/r15", "HurtData.std", (byte)15);
                        break;
                    }
                    case 45: {
                        loadResource("/r15", "LConditionData.std", (byte)16);
                        break;
                    }
                    case 50: {
                        loadResource("/r15", "LConditionGroupData.std", (byte)17);
                        break;
                    }
                    case 55: {
                        loadResource("/r15", "ActionData.std", (byte)18);
                        break;
                    }
                    case 60: {
                        loadResource("/r15", "LianJiData.std", (byte)19);
                        // Set with the last table so the whole data range is skipped on later
                        // passes.
                        dataLoaded = true;
                        break;
                    }
                }
            }
        } else {
            switch (loadStep) {
                case 65: {
                    startLoadingAssets();
                    break;
                }
                case 70: {
                    loadMenuImages();
                    break;
                }
                case 80: {
                    startLoadingUi();
                    break;
                }
                case 90: {
                    loadCoreImages();
                    break;
                }
                case 95: {
                    // bottomScreen is created here, before any menu command can enter state 33.
                    initBottomScreen();
                    bottomScreen.loadFooter();
                    break;
                }
            }
        }
        loadStep += 5;
    }

    public void paintLoadingScreen(Graphics graphics) {
        Draw.clear(graphics);
        paintProgress(graphics, loadStep);
    }

    /**
     * Builds one slide animator per visible main-menu row, starts the slide-in (state 23), puts
     * the cursor back and reads the lastLevel record.
     */
    private void finishLoading() {
        setCategory(mainCursor.getVisibleCount());
        changeState((byte)23);
        mainCursor.reset();
        Settings.getInstance().loadRecord("lastLevel", (byte)6);
    }

    /**
     * Draws a bar 120 pixels wide, centered and 52 pixels above the bottom. The filled width is
     * 120 * progress / 100, so step 50 fills 60 pixels.
     */
    public void paintProgress(Graphics graphics, int progress) {
        int barWidth = 120;
        int barHeight = 2;
        int filled = barWidth * progress / 100;
        int fillHeight = 2;
        int color = 11305563;
        int highlight = 14996656;
        int x = (Screen.width - barWidth) / 2;
        int y = Screen.height - 52;
        graphics.setColor(color);
        graphics.fillRect(x, y, barWidth, barHeight);
        graphics.setColor(highlight);
        graphics.fillRect(x, y, filled, fillHeight);
    }

    /**
     * Entry step of state 24: the layer starts fully transparent.
     */
    private void updateTimer() {
        timerBar.setAlpha(0);
    }

    /**
     * Adds 20 alpha per frame and starts the menu slide-in once getAlpha reports 255 or more.
     * Counting from 0, the sum first reaches at least 255 at 260, on the thirteenth step.
     */
    private void advanceTimer() {
        int val = timerBar.getAlpha();
        val += 20;
        timerBar.setAlpha(val);
        if (timerBar.getAlpha() >= 255) {
            changeState((byte)23);
            mainCursor.reset();
        }
    }

    private void paintTimer(Graphics graphics) {
        paintBackground(graphics, true);
        timerBar.draw(graphics, Screen.centerX, timerY, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Glow drawn behind the title image; model 13 uses a width of 96 instead of 66.
     */
    private void createTimerBar() {
        infoBar = new GlowEffect();
        int w = 66;
        if (Screen.model == 13) {
            w = 96;
        }
        this.infoBar.init(13709889, 16760642, 7609894, 9135398, 15, w);
    }

    /**
     * Draws the glow ramp clipped to two stacked boxes, a top box and a wider box just below it,
     * with separate sizes for model 13. The clip is saved before and restored after the draws, and
     * the glow then advances one frame.
     */
    private void paintFrame(Graphics graphics, int x, int y) {
        ColorRamp ramp = this.infoBar.getRamp();
        Rect top = new Rect();
        top.x = x;
        top.y = y;
        top.width = 60;
        top.height = 45;
        if (Screen.model == 13) {
            top.x = x + 47;
            top.width = 86;
            top.height = 64;
        }
        Rect bottom = new Rect();
        bottom.x = top.x;
        bottom.y = top.y + top.height;
        bottom.width = 95;
        // Outside model 13, the lower box takes whatever ramp height the top box leaves, so a
        // 70-pixel ramp gives 25.
        bottom.height = ramp.getHeight() - top.height;
        if (Screen.model == 13) {
            bottom.width = 133;
            bottom.height = 30;
        }
        Draw.saveClip(graphics);
        Draw.clipTo(graphics, top);
        ramp.draw(graphics, top.x, top.y, bottom.width, false);
        Draw.clipTo(graphics, bottom);
        ramp.draw(graphics, top.x, top.y, bottom.width, false);
        Draw.restoreClip(graphics);
        this.infoBar.update();
    }

    public void paintImageCentered(Graphics graphics, int cx, int cy) {
        // Draws nothing until the title image is loaded. Model 10 draws the image alone, 5 pixels
        // lower. All other models paint the glow frame first, 132 pixels right of the image's left
        // edge, with platform 6 one pixel lower.
        if (titleImage != null) {
            if (Screen.model == 13) {
                cy += 10;
            }
            if (Screen.model == 10) {
                graphics.drawImage(titleImage, cx, cy + 5, Graphics.BOTTOM | Graphics.HCENTER);
                return;
            }
            int x = cx - titleImage.getWidth() / 2 + 132;
            int y = cy - titleImage.getHeight();
            if (Screen.platform == 6) {
                ++y;
            }
            paintFrame(graphics, x, y);
            graphics.drawImage(titleImage, cx, cy, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    /**
     * Entry step of state 5: when music is playing, the menu track is started again with -1 as the
     * second argument.
     */
    private void checkMenuMusic() {
        if (GameView.isMusicPlaying()) {
            GameView.playMainSound("menu.mid", -1);
        }
    }

    private int getHeaderHeight() {
        return 24;
    }

    private void updateItemsStep() {
        updateItems();
    }

    private void updateSlotsStep() {
        updateSlots();
    }

    /**
     * Main-menu input. Each move resets cursorShift so that paintMenuRow slides the old and the
     * new rows. The left soft key sends 17, which runs updateMenuCommand.
     */
    public void updateSubmenu() {
        if (GameCanvas.keys.isPressed(Keys.DOWN)) {
            mainCursor.moveNext(1);
            resetCursorShift();
        } else if (GameCanvas.keys.isPressed(Keys.UP)) {
            resetCursorShift();
            mainCursor.movePrevious(1);
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_LEFT) || isKeyPressed(Keys.SOFT_LEFT)) {
            confirmButton.trigger(17);
        }
    }

    /**
     * Nothing is drawn while the first slot is still in state 0, the state updateSlots reacts to
     * by starting the slide.
     */
    private void paintSubmenu(Graphics graphics) {
        if (slots[0].getState() == 0) {
            return;
        }
        paintBackground(graphics, false);
        paintButton(graphics, (byte)1, (byte)1);
    }

    /**
     * Common menu backdrop; hideMenu leaves out the menu rows, as state 24 does while its layer
     * fades in.
     */
    private void paintBackground(Graphics graphics, boolean hideMenu) {
        Draw.fillScreen(graphics, 1509898);
        paintHeader(graphics);
        if (!paused) {
            paintImageCentered(graphics, Screen.centerX, Screen.height - 20);
        }
        if (hideMenu) {
            return;
        }
        paintMenuRow(graphics, mainMenuPanel, mainMenuOrder);
    }

    public void resetCursorShift() {
        cursorShift = 0;
    }

    /**
     * Draws the visible rows right-aligned. During slides x comes from each row's animator;
     * otherwise rows sit at width + 10 less the offsets below. The old row goes from 10 back to 0
     * and the new one from 0 to 10, each adding 4 to cursorShift per frame. Moving down after a
     * reset, the first frame draws the old row at x - 10 and the new at x - 4 (shift 8). The
     * second draws x - 2 and x - 10 (shift 12), which ends both slides.
     */
    public void paintMenuRow(Graphics graphics, ListPanel panel, byte[] items) {
        ListCursor mc = panel.getCursor();
        int start = mc.getFirstVisible();
        int end = mc.getLastVisible();
        int selected = mc.getSelected();
        int previous = mc.getPrevious();
        int rowY = panel.getTop();
        if (paused) {
            rowY += 20;
        }
        if (Screen.model == 13) {
            rowY += 20;
        }
        int anchor = Graphics.TOP | Graphics.RIGHT;
        int step = panel.itemHeight + panel.spacing;
        int item = 0;
        for (int i = start; i <= end; ++i) {
            int x = Screen.width + 10;
            if (this.getState() == 23) {
                x = slots[item].getX();
            } else if (this.getState() == 25) {
                x = this.items[item].getX();
            }
            int pointerFrame = selectorSprite.getFrameIndex();
            // the previously selected entry slides back while the new one slides out
            if (i == previous && cursorShift < 10 && previous != selected) {
                x = x - 10 + cursorShift;
                cursorShift += 4;
            }
            if (i == selected) {
                if (cursorShift < 10 && previous != selected) {
                    x -= cursorShift;
                    cursorShift += 4;
                } else {
                    x -= 10;
                }
                // The pointer is drawn 110 pixels left of the selected row's offset x.
                selectorSprite.drawFrame(graphics, pointerFrame, 0, x - 110, rowY + 20);
                selectorSprite.tick();
            }
            byte id = items[i];
            labelFont.drawFrame(graphics, id, 0, x - 13, rowY + 11, anchor);
            rowY += step;
            ++item;
        }
    }

    /**
     * Places the header sprite 13 pixels left of center and 52 above it, or at the center while
     * paused. Model 13 lifts it 20 pixels; model 12 pins x at 107 and lowers it 30.
     */
    private void paintHeader(Graphics graphics) {
        int iconX = Screen.centerX - 13;
        int iconY = Screen.centerY - 52;
        if (paused) {
            iconY = Screen.centerY;
        }
        if (Screen.model == 13) {
            iconY -= 20;
        }
        if (Screen.model == 12) {
            iconX = 107;
            iconY += 30;
        }
        headerSprite.draw(graphics, iconX, iconY);
        headerSprite.tick();
    }

    private void paintMainBackground(Graphics graphics) {
        Panel.fillArea(graphics, 0, 60);
        paintMainMenu(graphics);
    }

    /**
     * Draws the pause-menu rows centered, with the pointer left of the label width on the selected
     * row.
     */
    private void paintMainMenu(Graphics graphics) {
        ListCursor mc = menuPanel.getCursor();
        int startY = mc.getFirstVisible();
        int endY = mc.getLastVisible();
        int sel = mc.getSelected();
        int y = menuPanel.getTop();
        int anchor = Graphics.TOP | Graphics.HCENTER;
        int step = menuPanel.itemHeight + menuPanel.spacing;
        int x = Screen.centerX;
        for (int i = startY; i <= endY; ++i) {
            byte id = menuOrder[i];
            int idx = selectorSprite.getFrameIndex();
            if (i == sel) {
                selectorSprite.drawFrame(graphics, idx, 0, x - labelFont.getFrameWidth() / 2 - 15, y + menuPanel.itemHeight / 2);
                selectorSprite.tick();
            }
            labelFont.drawFrame(graphics, id, 0, x, y, anchor);
            y += step;
        }
    }

    /**
     * Runs the main-menu entry once the slide-out ends: 0 starts a new game, 1 continues from
     * GameView's stored stage, 2 opens settings, 3 help and 4 about. Other codes do nothing here.
     */
    public void activateMenuItem() {
        int idx = mainCursor.getSelected();
        switch (mainMenuOrder[idx]) {
            case 0: {
                startNewGame();
                break;
            }
            case 1: {
                continueGame();
                break;
            }
            case 2: {
                openSettings(false);
                break;
            }
            case 3: {
                openHelp(false);
                break;
            }
            case 4: {
                openAbout();
                break;
            }
        }
    }

    private void continueGame() {
        GameView game = GameView.getInstance();
        // continueStage and continueSubStage are read from GameView at the moment of the call.
        game.startLevel(game.continueStage, game.continueSubStage);
    }

    private void startNewGame() {
        GameView.getInstance().startLevel(1, 3);
    }

    public void openSettings(boolean fromPause) {
        this.fromPause = fromPause;
        changeState((byte)9);
    }

    public void openHelp(boolean fromPause) {
        this.fromPause = fromPause;
        changeState((byte)10);
    }

    public void openAbout() {
        changeState((byte)11);
    }

    /**
     * Command 8: saves settings, stops music, releases the sound player and exits, so settings are
     * written before the app ends.
     */
    public void releaseAssets() {
        Settings.save();
        GameView.stopMusic();
        SoundPlayer.getInstance().release();
        App.exit();
    }

    /**
     * Clears keys so the press that closed the screen is not seen again. From the dialog it goes
     * straight back to the main menu; from anywhere else the menu slides in again (state 23).
     */
    public void handleBack() {
        GameCanvas.keys.clear();
        if (state == 31) {
            changeState((byte)5);
        } else {
            changeState((byte)23);
        }
    }

    /**
     * Sets the credits step. Step 1 lays out the last credit line, gives the view the full screen
     * and starts it; step 2 puts the header image at the screen bottom.
     */
    private void setNextState(byte nextState) {
        switch (nextState) {
            case 1: {
                String text = Config.creditLines[Config.creditLines.length - 1];
                int width = Panel.textWidth();
                menuDialog.creditText = menuDialog.creditView.layoutText(text, width);
                menuDialog.moveCursor(12895428, 3750201, (byte)0);
                Rect area = new Rect(0, 0, Screen.width, Screen.height);
                menuDialog.view.setBounds(area);
                menuDialog.view.setContent(menuDialog.creditText);
                menuDialog.view.start();
                break;
            }
            case 2: {
                headerY = (short)Screen.height;
                break;
            }
        }
        subState = nextState;
    }

    /**
     * Entry step of state 20: loads the header image and starts credits step 1.
     */
    private void initResources() {
        loadFirstImage();
        setNextState((byte)1);
    }

    private void loadFirstImage() {
        ResourcePack pack = new ResourcePack("/r0", false);
        String[] arr = new String[]{"gf.png"};
        headerImage = pack.loadAll(arr)[0].toImage();
    }

    private void updateLoadingTask() {
        switch (subState) {
            case 1: {
                updateProgressTask();
                break;
            }
            case 2: {
                updateDataTask();
                break;
            }
        }
    }

    /**
     * Scrolls by -2 per frame, by -6 with down held and by +2 with up held; step 2 starts once the
     * view reports it is finished.
     */
    private void updateProgressTask() {
        int step = -2;
        if (GameCanvas.keys.isHeld(Keys.DOWN)) {
            step -= 4;
        } else if (GameCanvas.keys.isHeld(Keys.UP)) {
            step += 4;
        }
        menuDialog.view.scrollBy(step);
        if (menuDialog.view.isFinished()) {
            setNextState((byte)2);
        }
    }

    /**
     * Raises the header image by 2 pixels per frame, 4 with down held and 0 with up held, and
     * clamps it at minPos. On a 320-pixel screen with minPos 160 this takes 80 frames at normal
     * speed. Once it stops, any key or touch clears the saved game and enters loading.
     */
    private void updateDataTask() {
        if (headerY > minPos) {
            int step = -2;
            if (GameCanvas.keys.isHeld(Keys.DOWN)) {
                step -= 2;
            } else if (GameCanvas.keys.isHeld(Keys.UP)) {
                step += 2;
            }
            headerY += step;
            if (headerY <= minPos) {
                headerY = minPos;
            }
        } else if (GameCanvas.keys.anyPressed() || isKeyPressed(100L)) {
            Settings.reset();
            Settings.getInstance().setModified(false);
            Settings.getInstance().saveRecord("hasRecord", (byte)9);
            changeState((byte)4);
        }
    }

    private void paintDataTask(Graphics graphics) {
        switch (subState) {
            case 1: {
                Draw.clear(graphics);
                menuDialog.paint(graphics);
                break;
            }
            case 2: {
                Draw.fillScreen(graphics, 16777215);
                graphics.drawImage(headerImage, Screen.centerX, headerY, Graphics.VCENTER | Graphics.HCENTER);
                break;
            }
        }
    }

    /**
     * pair chooses the side: 1 is the left soft key and 2 the right, and the two swap when
     * Screen.softKeysSwapped is set. which chooses the button, and unknown codes draw nothing.
     */
    public void paintButton(Graphics graphics, byte pair, byte which) {
        int x;
        int anchor;
        switch (pair) {
            case 1: {
                // With swapped soft keys the confirm and back buttons change sides, keeping their
                // anchor at the bottom right on the right side and at the bottom left on the left.
                if (Screen.softKeysSwapped) {
                    x = Screen.width - 5;
                    anchor = Graphics.BOTTOM | Graphics.RIGHT;
                    break;
                }
                x = 5;
                anchor = Graphics.BOTTOM | Graphics.LEFT;
                break;
            }
            case 2: {
                if (Screen.softKeysSwapped) {
                    x = 5;
                    anchor = Graphics.BOTTOM | Graphics.LEFT;
                    break;
                }
                x = Screen.width - 5;
                anchor = Graphics.BOTTOM | Graphics.RIGHT;
                break;
            }
            default: {
                return;
            }
        }
        int y = Screen.height;
        MenuButton b;
        switch (which) {
            case 1: {
                b = this.confirmButton;
                break;
            }
            case 2: {
                b = cancelButton;
                break;
            }
            case 3: {
                b = leftButton;
                break;
            }
            case 4: {
                b = rightButton;
                break;
            }
            default: {
                return;
            }
        }
        b.draw(graphics, x, y, anchor);
    }

    /**
     * Returns null for any code other than 1 to 4.
     */
    public MenuButton getButton(byte id) {
        MenuButton b = null;
        switch (id) {
            case 1: {
                b = confirmButton;
                break;
            }
            case 2: {
                b = cancelButton;
                break;
            }
            case 3: {
                b = leftButton;
                break;
            }
            case 4: {
                b = rightButton;
                break;
            }
        }
        return b;
    }

    /**
     * Runs the command of a soft button once its press has been shown (MenuButton.trigger).
     */
    public void runCommand(int command) {
        switch (command) {
            // Commands 1 and 2 come from the sound choice, and both go on into loading.
            case 1: {
                turnSoundOn();
                enterLoadMenu();
                break;
            }
            case 2: {
                turnSoundOff();
                enterLoadMenu();
                break;
            }
            // Commands 3 and 4 close the about and help popups.
            case 3:
            case 4: {
                clearMenu();
                break;
            }
            case 5: {
                applySettings();
                break;
            }
            case 6: {
                selectLevel();
                break;
            }
            case 8: {
                releaseAssets();
                break;
            }
            case 9: {
                handleBack();
                break;
            }
            // Commands 10 and 11 go to GameView's level map.
            case 10: {
                GameView.getInstance().levelMapView.exitLeft();
                break;
            }
            case 11: {
                GameView.getInstance().levelMapView.exitRight();
                break;
            }
            case 17: {
                updateMenuCommand();
                break;
            }
            case 18: {
                confirmMenuAction();
                break;
            }
            case 27: {
                pauseGame();
                break;
            }
            case 29: {
                // back in the pause menu: play goes on
                pauseMenuShown = false;
                GameView.getInstance().closeGameDialog();
                break;
            }
            case 31: {
                resetGame();
                break;
            }
            case 32: {
                clearPauseFlag();
                break;
            }
            case 34: {
                onDialogClosed(false);
                break;
            }
            case 37: {
                game.shop.MenuScreen.getInstance().enterState();
                break;
            }
            case 38: {
                onDialogClosed(true);
                GameView.getInstance().exitToMenu();
                break;
            }
            case 39: {
                GameView.getInstance().retryLevel();
                break;
            }
            case 42: {
                GameView.getInstance().onGameOver();
                break;
            }
            case 43: {
                GameView.getInstance().setState((byte)22);
                break;
            }
        }
    }

    public boolean isKeyPressed(long keyCode) {
        if (!Screen.touch) {
            return false;
        }
        boolean hit = false;
        if (GameCanvas.pointer.isPressed()) {
            if ((keyCode & Keys.SOFT_LEFT) != 0) {
                if (GameCanvas.pointer.hitTest(0, Screen.height - 32, 40, 32)) {
                    hit = true;
                }
            } else if (keyCode == Keys.SOFT_RIGHT) {
                if (GameCanvas.pointer.hitTest(Screen.width - 40, Screen.height - 32, 40, 32)) {
                    hit = true;
                }
            } else if (keyCode == 101L) {
                if (GameCanvas.pointer.hitTest(Screen.centerX - 21, Screen.height - 20, 42, 20)) {
                    hit = true;
                }
            } else if (keyCode == 100L) {
                hit = true;
            } else if (keyCode == 102L) {
                if (GameCanvas.pointer.hitTest(PointerZones.areas[0][0], PointerZones.areas[0][1], PointerZones.areas[0][2], PointerZones.areas[0][3])) {
                    hit = true;
                }
            } else if (keyCode == 104L) {
                if (GameCanvas.pointer.hitTest(PointerZones.areas[2][0], PointerZones.areas[2][1], PointerZones.areas[2][2], PointerZones.areas[2][3])) {
                    PointerZones.dodgeButton.trigger(99);
                    hit = true;
                }
            } else if (keyCode == 105L) {
                if (GameCanvas.pointer.hitTest(PointerZones.areas[3][0], PointerZones.areas[3][1], PointerZones.areas[3][2], PointerZones.areas[3][3])) {
                    PointerZones.comboButton.trigger(99);
                    hit = true;
                }
            } else if (keyCode == 106L && GameCanvas.pointer.hitTest(PointerZones.areas[4][0], PointerZones.areas[4][1], PointerZones.areas[4][2], PointerZones.areas[4][3])) {
                PointerZones.kickButton.trigger(99);
                hit = true;
            }
        }
        return hit;
    }

    private void initLevelList() {
        // Created once with one entry per Config.levels row, so later visits keep the last
        // selection.
        if (levelCursor == null) {
            levelCursor = new ListCursor(Config.levels.length, 12);
        }
    }

    /**
     * isHeld moves the cursor on every frame that up or down stays held. The soft keys send 6
     * (start the selected level) or 9 (back).
     */
    private void updateLevelList() {
        if (GameCanvas.keys.isHeld(Keys.UP)) {
            levelCursor.previous();
        } else if (GameCanvas.keys.isHeld(Keys.DOWN)) {
            levelCursor.next();
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_LEFT) || isKeyPressed(Keys.SOFT_LEFT)) {
            confirmButton.trigger(6);
        } else if (GameCanvas.keys.isPressed(Keys.SOFT_RIGHT) || isKeyPressed(Keys.SOFT_RIGHT)) {
            rightButton.trigger(9);
        }
    }

    public void selectLevel() {
        // Each Config.levels row holds the stage first and the level second.
        int idx = levelCursor.getSelected();
        byte stage = Config.levels[idx][0];
        byte level = Config.levels[idx][1];
        GameView.getInstance().startLevel(stage, level);
    }

    /**
     * Draws rows 20 pixels apart, centered on menuDialog.centerY(0), with the selected row in its
     * own color and each label written as stage_level.
     */
    private void paintLevelList(Graphics graphics) {
        Draw.clear(graphics);
        ListCursor cursor = levelCursor;
        int itemH = 20;
        int startY = menuDialog.centerY(0) - cursor.getVisibleCount() * itemH / 2;
        int begin = cursor.getFirstVisible();
        int endIdx = cursor.getLastVisible();
        int selected = cursor.getSelected();
        int x = Screen.centerX;
        for (int i = begin; i <= endIdx; ++i) {
            int y = startY + (i - begin) * itemH;
            int color = i == selected ? 65280 : 16777215;
            byte stage = Config.levels[i][0];
            byte level = Config.levels[i][1];
            String label = "" + stage + "_" + level;
            graphics.setColor(color);
            graphics.drawString(label, x, y, Graphics.BASELINE | Graphics.HCENTER);
        }
        paintButton(graphics, (byte)1, (byte)1);
        paintButton(graphics, (byte)2, (byte)4);
    }

    /**
     * The four soft buttons share one 4x1 strip, using frames 0 to 3, and all are bound to the
     * same InputLock.
     */
    public void initUi() {
        FrameStrip font = FrameStrip.create(new ResourcePack("/r1", false).loadAll(new String[]{"ui2.png"})[0].toImage(), 4, 1);
        InputLock lock = InputLock.getInstance();
        confirmButton = new MenuButton(font, 0);
        cancelButton = new MenuButton(font, 1);
        leftButton = new MenuButton(font, 2);
        rightButton = new MenuButton(font, 3);
        confirmButton.bind(lock);
        cancelButton.bind(lock);
        leftButton.bind(lock);
        rightButton.bind(lock);
    }

    /**
     * Static loader for the settings and arrow graphics, run at loading step 90. The sound and
     * volume sprites are rebuilt on every call; labels, arrows and the page arrow are built only
     * while still null, and leftArrow is built from rightArrow.
     */
    public static void loadCoreImages() {
        ResourcePack pack = new ResourcePack("/r1", false);
        Resource[] files = pack.loadAll(new String[]{"ui21.png", "ui23.png", "ui23.sprite", "ui22.png", "ui22.sprite", "ui24.png", "ui24.sprite"});
        if (settingLabels == null) {
            settingLabels = FrameStrip.create(files[0].toImage(), 2, 1);
        }
        Image volumeImg = files[1].toImage();
        SpriteData volumeData = new SpriteData(files[2]);
        volumeSprite = new Sprite(volumeImg, volumeData);
        Image soundImg = files[3].toImage();
        SpriteData soundData = new SpriteData(files[4]);
        soundSprite = new Sprite(soundImg, soundData);
        if (rightArrow == null) {
            Image img = files[5].toImage();
            SpriteData data = new SpriteData(files[6]);
            rightArrow = new Sprite(img, data);
            leftArrow = new Sprite(rightArrow);
        }
        Resource[] pageArrowFiles = new ResourcePack("/r12", false).loadAll(new String[]{"uif9.png", "uif9.sprite"});
        if (pageArrow == null) {
            Image img = pageArrowFiles[0].toImage();
            SpriteData data = new SpriteData(pageArrowFiles[1]);
            pageArrow = new Sprite(img, data);
            pageArrow.setAnimation(0);
        }
    }

    public static void clearCachedImage() {
        cachedImage = null;
    }

    /**
     * Run at loading step 70; each image is built only once. The title image and its glow are
     * loaded only when not paused.
     */
    public void loadMenuImages() {
        ResourcePack pack = new ResourcePack("/r1", false);
        Resource[] files = pack.loadAll(new String[]{"ui13.png", "ui25.png", "ui26.png", "ui27.png", "ui14.png", "ui14.sprite", "ui11.png", "ui11.sprite"});
        if (labelFont == null) {
            labelFont = FrameStrip.create(files[0].toImage(), 10, 1);
        }
        PopupMenu.setImages(files[1].toImage(), files[2].toImage());
        if (numberFont == null) {
            numberFont = FrameStrip.create(files[3].toImage(), 1, 11);
        }
        if (selectorSprite == null) {
            Image img = files[4].toImage();
            SpriteData data = new SpriteData(files[5]);
            selectorSprite = new Sprite(img, data);
        }
        if (headerSprite == null) {
            Image img = files[6].toImage();
            SpriteData data = new SpriteData(files[7]);
            headerSprite = new Sprite(img, data);
        }
        if (!paused && titleImage == null) {
            titleImage = pack.loadAll(new String[]{"ui12.png"})[0].toImage();
            this.createTimerBar();
        }
    }

    public void clearHeader() {
        headerSprite = null;
    }

    private void createOffscreen() {
        // Created once at screen size and reused for every frame.
        if (offscreenImage == null) {
            offscreenImage = Image.createImage(Screen.width, Screen.height);
            offscreenGraphics = offscreenImage.getGraphics();
        }
    }

    private void paintOffscreen(Graphics graphics) {
        // The state is painted into the buffer first and then copied with a single draw.
        this.paintState(offscreenGraphics);
        graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Left-soft-key action in the main menu. A new game asks first when a record exists, and
     * continuing without a record shows a notice. Codes 5 and 9 open the bottom screen in its
     * state 6 or 5. Every other case slides the menu out, and activateMenuItem runs when the slide
     * ends.
     */
    public void updateMenuCommand() {
        int idx = mainCursor.getSelected();
        byte cmd = mainMenuOrder[idx];
        if (cmd == 0) {
            // starting over asks first when a saved game exists
            if (Settings.getInstance().hasRecord()) {
                setOpenDialog((byte)1);
                return;
            }
        } else if (cmd == 1) {
            if (!Settings.getInstance().hasRecord()) {
                setOpenDialog((byte)2);
                return;
            }
        } else {
            if (cmd == 5) {
                changeState((byte)33);
                bottomScreen.setState((byte)6);
                return;
            }
            if (cmd == 9) {
                changeState((byte)33);
                bottomScreen.setState((byte)5);
                return;
            }
        }
        changeState((byte)25);
    }

    /**
     * count must equal the number of visible rows, because paintMenuRow reads one slot and one
     * item per drawn row.
     */
    public void setCategory(int count) {
        buildSlots(count);
        createItems(count);
    }

    /**
     * New slots start off screen at width + 10, in state 0.
     */
    private void buildSlots(int count) {
        slots = new ScrollBar[count];
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i] != null) continue;
            slots[i] = new ScrollBar();
            slots[i].setX(Screen.width + 10);
            slots[i].setState((byte)0);
        }
    }

    public void resetSlots() {
        for (int i = 0; i < slots.length; ++i) {
            slots[i].setState((byte)0);
        }
    }

    /**
     * A slot in state 0 starts the slide for every slot; a slot in state 1 ends the slide-in and
     * enters the main menu (state 5); a slot in state 4 steps forward.
     */
    public void updateSlots() {
        for (int i = 0; i < slots.length; ++i) {
            switch (slots[i].getState()) {
                case 0: {
                    moveSlots();
                    break;
                }
                case 1: {
                    getInstance().changeState((byte)5);
                    return;
                }
                case 4: {
                    slots[i].step(true, (byte)1);
                    break;
                }
            }
        }
    }

    private void moveSlots() {
        for (int i = 0; i < slots.length; ++i) {
            // The target x drops by 40 per row, so on a 240-wide screen row 0 aims at 480 and row
            // 2 at 400.
            int x = Screen.width + 240 - i * 40;
            int y = slots[i].getY();
            slots[i].animate(x, y, -30, -3, (byte)4);
        }
    }

    /**
     * Items start at width + 200 and are given their slide-out targets at once.
     */
    private void createItems(int count) {
        items = new ScrollBar[count];
        for (int i = 0; i < items.length; ++i) {
            if (items[i] != null) continue;
            items[i] = new ScrollBar();
            items[i].setX(Screen.width + 200);
        }
        layoutItems();
    }

    public void resetItems() {
        layoutItems();
    }

    public void updateItems() {
        // When an item stepping in state 3 reaches state 0, the chosen main-menu entry runs.
        for (int i = 0; i < items.length; ++i) {
            switch (items[i].getState()) {
                case 3: {
                    items[i].step(true, (byte)0);
                    if (items[i].getState() == 0) {
                        getInstance().activateMenuItem();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Every item aims at width + 10; the third argument falls by 4 per row, 25 for row 0 and 17
     * for row 2.
     */
    public void layoutItems() {
        for (int i = 0; i < items.length; ++i) {
            int x = Screen.width + 10;
            int y = items[i].getY();
            items[i].animate(x, y, 25 - i * 4, 3, (byte)3);
        }
    }

    /**
     * Entry step of state 32; the screen is given the music flag.
     */
    private void initHelp() {
        helpScreen = new MenuScreen(Config.musicEnabled);
    }

    private void updateHelpPanel() {
        helpScreen.update();
    }

    /**
     * The check runs while painting: once the screen finishes, accessGranted turns sound on or off
     * and loading starts.
     */
    private void paintHelpPanel(Graphics graphics) {
        helpScreen.paint(graphics);
        if (helpScreen.isFinished()) {
            if (helpScreen.accessGranted) {
                turnSoundOn();
            } else {
                turnSoundOff();
            }
            enterLoadMenu();
        }
    }

    /**
     * The bottom screen spans the full width and the screen height less the 24-pixel header.
     */
    private void initBottomScreen() {
        Rect area = new Rect();
        area.x = 0;
        area.width = Screen.width;
        area.y = 0;
        area.height = Screen.height - this.getHeaderHeight();
        bottomScreen = new MenuScreen(area);
    }

    private void onNoAction() {
    }

    private void updateBottomScreen() {
        bottomScreen.update();
    }

    private void paintBottomScreen(Graphics graphics) {
        bottomScreen.paint(graphics);
    }
}
