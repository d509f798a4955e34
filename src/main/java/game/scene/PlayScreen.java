/*
 * Drives the player character: start() builds it from a PlayerData snapshot, and update() runs
 * once per frame, sending the current action code to an input handler that moves the actor,
 * changes its action or opens menus. After that handler, update() applies ground or air movement
 * for the play state and ticks the sprite. setAnimFor turns an action code into an animation id
 * taken from static fields, and the mode setup methods and applyUpgrade overwrite those fields.
 * Scripted commands come in two steps: onEvent prepares a command, then runEvent is called each
 * frame and returns true once the command is done. Landed hits feed checkUpgrade, which writes
 * PowerTable entry 1001; this object listens to that entry and applies upgrade levels while in
 * mode 2.
 */
package game.scene;

import engine.core.Input;
import engine.core.Rect;
import engine.gfx.Screen;
import engine.input.Keys;
import game.EffectManager;
import game.GameView;
import game.GameView2;
import game.World;
import game.Popups;
import game.Settings;
import game.Stage;
import game.Story;
import game.TextTable;
import game.Transition;
import game.data.ActorConfig;
import game.hud.PlayerHud;
import game.logic.Command;
import game.logic.Counter;
import game.logic.Regen;
import game.objects.Door;
import game.objects.EntryPoint;
import game.objects.Lever;
import game.objects.Npc;
import game.objects.Pickup;
import game.power.PowerEntry;
import game.power.PowerListener;
import game.power.PowerTable;
import game.ui.Bonus;
import game.ui.MessageBox;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PlayScreen extends Actor implements PowerListener
{

    /**
     * Animation ids picked by setAnimFor. They are static, so every instance shares them.
     * setupNormalMode, setupFastMode, setupAltMode and applyUpgrade overwrite the idle, walk,
     * attack and push ids, and the same action code then plays a different animation for each mode
     * or upgrade level.
     */
    private static byte ANIM_CAST = 51;
    private static byte ANIM_CAST_ALT = 52;
    private static byte ANIM_IDLE = 0;
    private static byte ANIM_IDLE_ALT = 0;
    private static byte ANIM_IDLE_FAST = 0;
    private static byte ANIM_WALK = 1;
    private static byte ANIM_JUMP = 15;
    private static byte ANIM_CLIMB = 66;
    private static byte ANIM_SWIM = 46;
    private static byte ANIM_STRIKE = 35;
    private static byte ANIM_FALL = 25;
    private static byte ANIM_LAND = 25;
    private static byte ANIM_HIT = 28;
    private static byte ANIM_RUN = 7;
    private static byte ANIM_CROUCH = 26;
    private static byte ANIM_ATTACK = 2;
    private static byte ANIM_PUSH = 3;
    private static byte ANIM_STEP_L = 3;
    private static byte ANIM_STEP_R = 2;
    private static byte ANIM_PUSH_ALT = 4;
    private static byte ANIM_PUSH_END = 4;
    private static byte ANIM_GRAB = 8;
    private static byte ANIM_KICK = 12;
    private static byte ANIM_KICK_ALT = 12;
    private static byte ANIM_BOUNCE = 13;
    private static byte ANIM_FLY = 55;
    private static byte ANIM_SLIP = 8;
    private static byte ANIM_SPECIAL = 9;
    private static byte ANIM_TURN = 10;
    private static byte ANIM_WAIT = 11;
    private static byte ANIM_TALK = 17;
    private static byte ANIM_PICK = 12;
    private static byte ANIM_CARRY = 12;
    private static byte ANIM_OPEN = 13;
    private static byte ANIM_PAUSE = 45;
    private static byte ANIM_SHIELD = 44;
    private static byte ANIM_DODGE = 65;
    private static byte ANIM_EXTRA = 18;
    private static byte ANIM_HELP = 53;
    public static int stepSize = 10;
    /**
     * Set in handleLanding while the key for the facing direction is held, and cleared by
     * setAnimFor case 14. When the landing animation ends it chooses action 15, which keeps going,
     * or action 16, which stops with decay.
     */
    private boolean winPending;
    /**
     * Key masks filled by initKeys. Some are aliases: KEY_DOWN_A, KEY_START and KEY_UP all hold
     * Keys.UP, and KEY_CANCEL and KEY_BACK both hold Keys.BACK. setSpeed, tryAirJump and
     * isHoldingForward combine them with |.
     */
    public static long KEY_LEFT;
    public static long KEY_RIGHT;
    public static long KEY_UP;
    public static long KEY_FIRE;
    public static long KEY_OK;
    public static long KEY_BACK;
    public static long KEY_DOWN_B;
    public static long KEY_ALT;
    public static long KEY_DOWN_A;
    public static long KEY_MENU;
    public static long KEY_SELECT;
    public static long KEY_START;
    public static long KEY_EXTRA;
    public static long KEY_SKIP;
    public static long KEY_HELP;
    public static long KEY_CANCEL;
    public static long KEY_TASK;
    public PlayerHud ui;
    public PlayerMenu menu;
    // Status effects (poison) of the player.
    public StatusBar statuses = new StatusBar();
    /**
     * Hit boxes are stored relative to the actor's anchor, centred on x and extending upward from
     * the feet. getBodyBoxNow and getFeetBoxNow convert them with toWorld.
     */
    private Rect bodyBox;
    private Rect feetBox;
    /**
     * setPlayerMode sets this to World configs[0]. Every speed, size, damage and timing value
     * below is read from here, so nothing that uses it may run before setPlayerMode.
     */
    public ActorConfig mapData;
    /**
     * Frames allowed in action 99 before tickAutoMove returns to idle. createStartState sets it to
     * 30.
     */
    public int idleLimit;
    /**
     * Reset by setAnimFor case 99 and counted up by tickAutoMove.
     */
    private int ticks;
    /**
     * While false, update and paint return at once, so the player neither moves nor draws.
     */
    private boolean started;
    /**
     * 2 means the player stopped at the edge of a kind-40 object, 1 means a tile cliff was found
     * by tryCliffDrop. getJumpHeight reads it to size the ledge move.
     */
    private byte cliffState;
    /**
     * X recorded when setHelpState starts the charge. isInFront compares targets with this value
     * and not the current X, because chargeForward moves the player during the attack.
     */
    private int attackOriginX;
    /**
     * 1 is wind-up, 2 is the charge, 3 is the strike. Only setHelpState sets 1; updateAttack and
     * chargeForward move it forward.
     */
    private byte attackPhase;
    /**
     * Skill switches loaded by loadSkills. Each one gates one handler: dash gates handleDashKeys,
     * slide gates handleFlyKey, airAttack gates handleEnemyHit, airCombo gates handleRecoil,
     * groundDodge and airDodge gate handleDodge.
     */
    private boolean rollEnabled;
    private boolean dashEnabled = true;
    private boolean slideEnabled;
    private boolean airAttackEnabled;
    private boolean spinEnabled;
    private boolean airComboEnabled;
    private boolean chargeEnabled;
    private boolean guardEnabled;
    private boolean groundDodgeEnabled;
    private boolean airDodgeEnabled;
    /**
     * Counts launches since the last landing. setSpeed and startJump add 1, and setGroundState(1)
     * resets it to 0. tryAirJump, handleRecoil, handleDodge and applyMovement test it for the
     * values 1 and 2.
     */
    private byte jumpCount;
    /**
     * True only in the arc started by handleBounce. applyMovement then uses air action codes 20,
     * 21 and 22 instead of the normal jump set.
     */
    private boolean inAir;
    /**
     * Set by enableAlt during a mode-2 jump, so that landing goes to action 68 instead of 1.
     * setAnimFor case 68 clears it again.
     */
    private boolean useAlt = false;
    public Counter coins = new Counter();
    /**
     * Running total of addCoins amounts only; addMoney and spendCoins leave it alone.
     */
    public short coinsGained;
    public Counter kills;
    public Counter collected;
    public Counter deaths;
    private Vector queue = new Vector();
    /**
     * Hits landed by applyAttack since the last damage taken. onDamaged resets it to 0, and
     * checkUpgrade needs more than 15.
     */
    private int stepCount;
    private int currentLevel;
    /**
     * Set by handleEventSet so that the next consumeEvent does not dispatch the same command a
     * second time.
     */
    private boolean eventHandled;
    /**
     * Target point chosen by initEvent and read by handleMoveEvent.
     */
    private int eventX;
    private int eventY;
    private short waitTicks;
    /**
     * getStepDir returns stepDirs[stepIndex]. stepIndex starts at 0, so it returns 0.
     */
    private short[] stepDirs = {0, 1};
    private short[] savedX = new short[2];
    private short[] savedY = new short[2];
    private short[] savedDir = new short[2];
    private int frameCount = 0;
    private int stepIndex = 0;
    public Counter score;
    public Counter power;
    public Regen regen;
    public Counter lives;
    /**
     * First byte of the skills stream. loadLevel(-1) loads this entry instead.
     */
    private int savedLevel;
    /**
     * 1 or 2, static and shared. It switches input handling, speeds and animation sets, and
     * setPlayerMode writes it.
     */
    public static byte playMode = 1;
    /**
     * Copy of PowerTable entry 1001, taken by onPowerUpdate in mode 2. 4 means fully upgraded; 1
     * to 3 are the lighter levels.
     */
    private byte upgradeState;
    /**
     * One slot for a stored item id, where 0 means empty. onDamaged uses the stored item to
     * survive a hit that would end the player's health.
     */
    private int pendingIds[] = new int[1];
    public int selectedId;

    /**
     * Must run before any input handler reads a KEY_ field, because all of them are 0 until it
     * does.
     */
    public static void initKeys()
    {
        KEY_LEFT = Keys.LEFT;
        KEY_RIGHT = Keys.RIGHT;
        KEY_UP = Keys.UP;
        KEY_FIRE = Keys.FIRE;
        KEY_OK = Keys.CENTER;
        KEY_BACK = Keys.BACK;
        KEY_DOWN_A = Keys.UP;
        KEY_DOWN_B = Keys.UP_LEFT;
        KEY_ALT = Keys.UP_RIGHT;
        KEY_MENU = Keys.MENU;
        KEY_SELECT = Keys.SELECT;
        KEY_START = Keys.UP;
        KEY_SKIP = Keys.SKIP;
        KEY_HELP = Keys.HELP;
        KEY_CANCEL = Keys.BACK;
        KEY_TASK = Keys.NUM0;
    }

    /**
     * Reads one byte and then ten booleans in a fixed order, so the stream must be written in
     * exactly that order. Whatever the stream holds for them, dash ends enabled and slide ends
     * disabled because of the last two assignments.
     */
    public void loadSkills(DataInputStream stream) throws IOException
    {
        savedLevel = stream.readByte();
        dashEnabled = stream.readBoolean();
        airAttackEnabled = stream.readBoolean();
        spinEnabled = stream.readBoolean();
        airComboEnabled = stream.readBoolean();
        chargeEnabled = stream.readBoolean();
        guardEnabled = stream.readBoolean();
        groundDodgeEnabled = stream.readBoolean();
        airDodgeEnabled = stream.readBoolean();
        rollEnabled = stream.readBoolean();
        slideEnabled = stream.readBoolean();
        dashEnabled = true;
        slideEnabled = false;
    }

    public PlayScreen()
    {
        actorType = 1;
    }

    /**
     * The order of the calls matters. The PowerTable entry is registered first, ui is built before
     * setPlayerMode because that method calls ui.refresh, and setPlayerMode sets mapData before
     * applyLevelData, applyTileSpeeds and initSubsystems read it.
     */
    public void start(PlayerData syncData, boolean usePlayer)
    {
        started = usePlayer;
        initEventHandler();
        initPlayerView();
        actions = new PlayerActions(this);
        ui = new PlayerHud(this);
        actions.setHandler(new PlayerHandler(this));
        // resolveMode returns 1 for any value, so start always begins in mode 1.
        setPlayerMode(resolveMode(syncData.mode), usePlayer);
        applyLevelData(syncData);
        // Writes the base-mode speeds again. These are the same values setupBaseMode gave in mode
        // 1.
        applyTileSpeeds();
        initSubsystems();
        // With usePlayer set, the player is moved a second time, to the snapshot's entry point,
        // after the initial placement at entry point 1.
        if(usePlayer)
            loadLevelAt(syncData.entryId);
    }

    /**
     * Places the player at the world's entry point 1, then builds and initialises the menu.
     */
    private void initPlayerView()
    {
        loadLevelAt(World.getInstance().getEntryPoint(1));
        menu = new PlayerMenu(this);
        menu.init();
    }

    /**
     * Run speed copies walk speed, and both climb speeds copy the jump speeds.
     */
    private void applyTileSpeeds()
    {
        walkSpeed = mapData.walkSpeed;
        runSpeed = mapData.walkSpeed;
        jumpSpeedUp = mapData.jumpSpeedX;
        jumpSpeedDown = mapData.jumpSpeedY;
        climbSpeedUp = mapData.jumpSpeedX;
        climbSpeedDown = mapData.jumpSpeedY;
    }

    private byte resolveMode(byte mode)
    {
        return 1;
    }

    /**
     * initFeetBox and initHitBoxes read mapData, so this must run after setPlayerMode.
     */
    private void initSubsystems()
    {
        initFonts();
        loadImages();
        setStateFlags(false);
        initTimers();
        initFeetBox();
        initHitBoxes();
    }

    /**
     * Replaces every counter with a fresh one filled from the snapshot. Deaths starts at zero and
     * the hit count is reset, so neither survives a reload.
     */
    private void applyLevelData(PlayerData syncData)
    {
        health = new Counter();
        health.setCap(mapData.healthCap);
        // The cap comes from the config and the maximum from the snapshot.
        health.setMax(syncData.maxHealth);
        health.setValue(syncData.health);
        // A snapshot health of 0 (level entry) means full health.
        if(syncData.health == 0)
            health.setValue(health.getMax());
        power = new Counter();
        power.setMax(mapData.powerCap);
        power.setValue(syncData.power);
        // The Regen is sized from power's maximum and attached to power. applyLevelBonus later
        // replaces its rate.
        regen = new Regen(power.getMax(), 1);
        power.attach(regen);
        lives = new Counter();
        // At most 5 lives.
        lives.setMax(5);
        lives.setValue(syncData.lives);
        coins = new Counter();
        coins.setValue(syncData.coins);
        score = new Counter();
        score.setValue(syncData.score);
        idleLimit = syncData.idleLimit;
        // The one checkpoint value is written into both resetX and resetY.
        resetX = (short)syncData.checkpoint;
        resetY = (short)syncData.checkpoint;
        kills = new Counter();
        kills.setValue(syncData.kills);
        collected = new Counter();
        collected.setValue(syncData.collected);
        deaths = new Counter();
        setLevelIndex(syncData.stage);
        setStepCount(0);
    }

    private void loadLevelAt(short layer)
    {
        loadLevel(layer);
    }

    /**
     * A type of 0 spawns nothing. Otherwise the effect is placed at the map's current scroll
     * offset, not at the player.
     */
    public void spawnEffect(int type)
    {
        if(type != 0)
        {
            showEffect(type, Entity.map.getScrollX(), Entity.map.getScrollY());
        }
    }

    public void clearLayers()
    {
        sprite = null;
        feetMatch = null;
    }

    /**
     * Maps action code aS to an animation. Most cases read the static ANIM_ fields, so the current
     * mode or upgrade level decides the result. Codes with no case keep the current animation.
     * After the switch, every code still updates the sprite set and the sub-action ani.
     */
    public void setAnimFor(byte aS, byte ani)
    {
        switch(aS)
        {
        case 1:
            sprite.setAnimation(ANIM_IDLE);
            break;

        case 2:
            sprite.setAnimation(ANIM_WALK);
            break;

        case 7:
            sprite.setAnimation(ANIM_SWIM);
            break;

        case 9:
            sprite.setAnimation(ANIM_RUN);
            break;

        case 11:
            sprite.setAnimation(ANIM_ATTACK);
            break;

        case 12:
            sprite.setAnimation(ANIM_PUSH);
            break;

        case 14:
            sprite.setAnimation(ANIM_STEP_L);
            // A new dash animation starts without carry-over, so handleLanding must see the key
            // held again.
            winPending = false;
            break;

        case 15:
            sprite.setAnimation(ANIM_STEP_R);
            break;

        case 16:
            sprite.setAnimation(ANIM_PUSH_ALT);
            break;

        case 17:
            sprite.setAnimation(ANIM_PUSH_END);
            break;

        case 18:
            sprite.setAnimation(ANIM_GRAB);
            break;

        case 19:
            sprite.setAnimation(ANIM_KICK);
            break;

        case 20:
            sprite.setAnimation(ANIM_KICK_ALT);
            break;

        case 21:
            sprite.setAnimation(ANIM_BOUNCE);
            break;

        case 22:
            sprite.setAnimation(ANIM_FLY);
            break;

        case 24:
            sprite.setAnimation(ANIM_SLIP);
            break;

        case 25:
            sprite.setAnimation(ANIM_SPECIAL);
            // The special animation restarts the timers as well.
            initTimers();
            break;

        case 26:
            sprite.setAnimation(ANIM_WAIT);
            break;

        case 27:
            sprite.setAnimation(ANIM_TURN);
            break;

        case 28:
            sprite.setAnimation(ANIM_TALK);
            break;

        case 32:
            sprite.setAnimation(ANIM_CROUCH);
            break;

        case 33:
            sprite.setAnimation(ANIM_IDLE_FAST);
            break;

        case 35:
            sprite.setAnimation(ANIM_IDLE_ALT);
            break;

        case 53:
            sprite.setAnimation(ANIM_PICK);
            break;

        case 54:
            sprite.setAnimation(ANIM_CARRY);
            // The carry animation runs with an animation delay of 10.
            setAnimDelay(10);
            break;

        case 55:
            sprite.setAnimation(ANIM_OPEN);
            break;

        case 64:
        case 65:
            sprite.setAnimation(ANIM_FALL);
            break;

        case 66:
            sprite.setAnimation(ANIM_LAND);
            break;

        case 67:
            sprite.setAnimation(ANIM_RUN);
            break;

        case 68:
            // Code 68 leaves the animation unchanged. It ends the alternate landing and tells the
            // menu to enter its alternate state.
            useAlt = false;
            menu.enterAlt();
            break;

        case 71:
            sprite.setAnimation(ANIM_STRIKE);
            break;

        case 77:
            sprite.setAnimation(ANIM_JUMP);
            break;

        case 80:
            sprite.setAnimation(ANIM_CLIMB);
            break;

        case 82:
            sprite.setAnimation(ANIM_SHIELD);
            break;

        case 94:
            sprite.setAnimation(ANIM_PAUSE);
            break;

        case 95:
            sprite.setAnimation(ANIM_DODGE);
            break;

        case 97:
            // Both menu codes write value 2 into PowerTable entry 20 before showing their page.
            PowerTable.get().setValue(20, 2);
            menu.showPage(menu.itemsPage);
            break;

        case 98:
            PowerTable.get().setValue(20, 2);
            menu.showPage(menu.skillsPage);
            break;

        case 99:
            // Restarts the action-99 frame count read by tickAutoMove. This case uses a literal
            // animation id, not an ANIM_ field.
            ticks = 0;
            sprite.setAnimation(38);
            break;

        case 100:
            sprite.setAnimation(ANIM_JUMP);
            break;

        case 120:
            sprite.setAnimation(ANIM_CAST);
            break;

        case 122:
            sprite.setAnimation(ANIM_CAST_ALT);
            break;

        case 123:
            sprite.setAnimation(ANIM_EXTRA);
            break;

        case 124:
            sprite.setAnimation(ANIM_HELP);
            break;

        default:
            break;
        }
        updateSpriteSet(aS);
        setSubAction(ani);
    }

    /**
     * One game frame. The action handler runs first and may call moveTo, then play-state movement
     * runs, and the sprite advances last.
     */
    public void update()
    {
        if(!started)
            return;
        if(isDead)
        {
        }
        // An inactive actor returns here, so not even the sprite advances.
        if(isInactive())
            return;
        updateBase();
        tickPlayer();
        setStateFlag(false);
        updateStates();
        // Read after the base update, so a change made by tickPlayer is already visible to the
        // dispatch below.
        byte action = currentAction();
        ui.update();
        switch(action)
        {
        case 1:
        case 22:
        case 32:
        case 33:
        case 35:
            // In mode 1 idle actions first try to step onto a ledge, and normal input is read only
            // if that fails.
            if(playMode == 1)
            {
                if(!tryCliffClimb())
                    handleMoveInput();
                break;
            }
            handleMoveInput();
            break;

        case 2:
            handleWalk();
            break;

        case 3:
            // Action 3 keeps the menu running and hands control back to movement once the menu
            // reports closed.
            menu.update();
            if(menu.isClosed())
                handleMoveInput();
            break;

        case 9:
            handleSlip();
            break;

        case 13:
        case 97:
        case 98:
            // These menu actions keep the menu running and ask every frame to return to idle.
            menu.update();
            tryAction((byte)1);
            break;

        case 14:
            handleLanding();
            break;

        case 15:
            handleClimb();
            break;

        case 16:
        case 17:
            handleLadderStep();
            break;

        case 18:
            handleGrab();
            break;

        case 19:
            handleBounce();
            break;

        case 23:
            handleEmpty();
            break;

        case 24:
            setAction2((byte)1, (byte)25);
            break;

        case 25:
            handleDie();
            break;

        case 26:
            waitAnimEnd();
            break;

        case 53:
            tryAction((byte)54);
            break;

        case 54:
            setAnimCommand((byte)55);
            break;

        case 55:
            tryAction((byte)1);
            break;

        case 68:
            handleStairs();
            break;

        case 82:
            handleTurn();
            break;

        case 94:
        case 95:
            handleSteps();
            break;

        case 99:
            tickAutoMove();
            break;

        case 100:
            tryAction((byte)1);
            break;

        case 101:
            menu.update();
            break;

        case 124:
            handleMoveKeys();
            break;

        default:
            break;
        }
        // Play state 1 finishes ground movement. Play state 2 runs gravity and the air animations
        // in applyMovement.
        if(!isInactive())
        {
            switch(getPlayState())
            {
            case 1:
                handleMoveEnd();
                break;

            case 2:
                applyMovement();
                break;

            default:
                break;
            }
            // Tutorial hints and the frame update are only applied while the player can act.
            if(canAct())
            {
                handleTutorialPrompts();
                setNeedsUpdate(true);
                applyFrame();
            }
        }
        // Advances the sprite even when the dispatch above did nothing, so animations that
        // handlers wait on keep running.
        if(!isPaused())
            sprite.tick();
    }

    /**
     * Handler for action 99. Once ticks passes idleLimit it asks for idle, but keeps reading input
     * in the same frame, so a key pressed then still wins. With idleLimit 30, the request comes on
     * the 31st frame.
     */
    private void tickAutoMove()
    {
        ticks++;
        if(ticks > idleLimit)
            moveTo((byte)1);
        if(handleDashKeys())
            return;
        if(handleSwimKey())
            return;
        if(handleStuckState())
            return;
        if(handleBattleTrigger())
            return;
        // Fire is read with isPressed here, while handleMoveInput uses isHeld, so only a fresh
        // press enters action 9 from this state.
        if(Input.current.isHeld(KEY_OK))
            handleInteract();
        else
        if(Input.current.isPressed(KEY_FIRE))
            moveTo((byte)9);
        else
        if(Input.current.isHeld(KEY_LEFT))
        {
            // Direction 3 is left and 4 is right throughout. Each held frame moves the player 10
            // pixels.
            setPlayerStep((byte)2, (byte)3);
            moveBy(-10, 1);
        } else
        if(Input.current.isHeld(KEY_RIGHT))
        {
            setPlayerStep((byte)2, (byte)4);
            moveBy(10, 1);
        }
    }

    /**
     * Scans doors from last to first. A door qualifies when the player's Y is greater than the
     * door's Y and the horizontal gap is under 50; for example, player x 200 and door x 240 give
     * 40, which qualifies. A kind-5 door shows the message box. An active, visible door is first
     * offered to Story and otherwise starts a transition. A qualifying door that is neither is
     * skipped and the scan goes on.
     */
    private boolean findNearbyHandler()
    {
        Vector triggerList = Stage.get().doors;
        for(int i = triggerList.size() - 1; i >= 0; i--)
        {
            Door trigger = (Door)triggerList.elementAt(i);
            int dx = Math.abs(getX() - trigger.getX());
            if(getY() > trigger.getY() && dx < 50)
            {
                if(trigger.kind == 5)
                {
                    MessageBox.get().show();
                    return true;
                }
                if(trigger.isActive() && trigger.sprite.isVisible())
                {
                    if(Story.get().onDoor(trigger))
                        return true;
                    Transition.getInstance().enter(trigger, true);
                    return true;
                }
            }
        }

        return false;
    }

    private boolean checkBlockedFlag()
    {
        return false;
    }

    /**
     * Handlers run in a fixed order and the first that acts ends the frame: dash, jump, power
     * attack, skill. Then OK is checked, then fire, then walking.
     */
    private void handleMoveInput()
    {
        if(handleDashKeys())
            return;
        if(handleSwimKey())
            return;
        if(handleStuckState())
            return;
        if(handleBattleTrigger())
            return;
        if(Input.current.isHeld(KEY_OK))
        {
            // OK is resolved in order: an exit zone under the feet, then a lever, then a door,
            // then an NPC. General interaction happens only when none of them takes the press.
            if(overlapsAny(World.getInstance().exitZones))
                handleInteract();
            else
            if(hasTriggerNearby())
                moveTo((byte)26);
            else
            if(!findNearbyHandler() && !checkBlockedFlag() && !checkNpcTriggers())
                handleInteract();
        } else
        if(Input.current.isHeld(KEY_FIRE))
            moveTo((byte)9);
        else
        if(Input.current.isHeld(KEY_LEFT))
        {
            setPlayerStep((byte)2, (byte)3);
            moveBy(-10, 1);
        } else
        if(Input.current.isHeld(KEY_RIGHT))
        {
            setPlayerStep((byte)2, (byte)4);
            moveBy(10, 1);
        }
        // Read after the input above, which may already have changed the action. More than 30 idle
        // frames move to action 35, and the idle variants go back to 1 when their animation ends.
        byte old = currentAction();
        if(old == 1)
        {
            if(getIdleCount() > 30)
                moveTo((byte)35);
        } else
        if((old == 35 || old == 33 || old == 32 || old == 22) && sprite.isAnimationDone())
            moveTo((byte)1);
    }

    // Steps onto a ledge when walking off the edge of the platform or a cliff.
    private boolean tryCliffClimb()
    {
        // On an object, kinds 1 to 3 never give a ledge. Kind 40 gives one at its edges; any other
        // object gives none.
        byte dir = getDirection();
        int cx = getX();
        if(feetMatch != null)
        {
            short boardType = feetMatch.getKind();
            if(boardType == 1 || boardType == 2 || boardType == 3)
                return false;
            if(boardType == 40)
            {
                Rect bounds = feetMatch.getBounds();
                int left = bounds.x;
                int right = bounds.x + bounds.width;
                if(dir == 4)
                {
                    // Example: bounds x 100 and width 60 give a right edge of 160. A player at 162
                    // facing right is clamped to 160 and enters the ledge action 124.
                    if(cx >= right)
                    {
                        setX(right);
                        moveTo((byte)124);
                        cliffState = 2;
                        return true;
                    }
                } else
                if(dir == 3 && cx <= left)
                {
                    setX(left);
                    moveTo((byte)124);
                    cliffState = 2;
                    return true;
                }
                return false;
            }
            return false;
        }
        // Standing by a ladder blocks tile-cliff checks.
        if(findAt(Stage.get().ladders) != null)
            return false;
        // Tile cliffs are checked with two probes per direction. Facing right, the first probe is
        // offset 0 with shift -16 and the second is offset 16 with shift 0; facing left the signs
        // flip.
        if(dir == 4)
        {
            if(tryCliffDrop(0, -16))
                return true;
            if(tryCliffDrop(16, 0))
                return true;
        } else
        if(dir == 3)
        {
            if(tryCliffDrop(0, 16))
                return true;
            if(tryCliffDrop(-16, 0))
                return true;
        }
        return false;
    }

    /**
     * If the map reports a cliff at offset t, the player snaps to the tile grid and shifts by dx,
     * then enters action 124 with cliffState 1. Example: a snapped x of 320 and a dx of -16 give
     * 304. Every successful drop also prints a line to standard output.
     */
    private boolean tryCliffDrop(int t, int dx)
    {
        if(isCliffDown(t))
        {
            setX(Entity.map.snapToTile(getX()) + dx);
            moveTo((byte)124);
            cliffState = 1;
            System.out.println((new StringBuffer()).append("isCliffDown(").append(t).append(")").toString());
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Handler for action 124. A fire press does not end the frame, so left and right are still
     * applied after it. Moving toward the facing direction uses getJumpHeight; moving away uses
     * the config's ledgeStep.
     */
    private void handleMoveKeys()
    {
        if(handleDashKeys())
            return;
        if(handleSwimKey())
            return;
        if(Input.current.isHeld(KEY_FIRE))
            moveTo((byte)9);
        if(Input.current.isHeld(KEY_LEFT))
        {
            byte dir = getDirection();
            int dx = mapData.ledgeStep;
            if(dir == 3)
                dx = getJumpHeight();
            moveBy(-dx, 1);
            setPlayerStep((byte)2, (byte)3);
        } else
        if(Input.current.isHeld(KEY_RIGHT))
        {
            byte dir = getDirection();
            int dx = mapData.ledgeStep;
            if(dir == 4)
                dx = getJumpHeight();
            moveBy(dx, 1);
            setPlayerStep((byte)2, (byte)4);
        }
    }

    /**
     * Example with a box width of 20 and a tile size of 16: cliffState 2 gives 12, cliffState 1
     * gives 28, and any other value gives ledgeStep.
     */
    private int getJumpHeight()
    {
        Rect box = getBounds();
        int h;
        if(cliffState == 2)
            h = box.width / 2 + 2;
        else
        if(cliffState == 1)
            h = box.width / 2 + Entity.map.getTileSize() + 2;
        else
            h = mapData.ledgeStep;
        return h;
    }

    /**
     * In mode 2 the menu opens directly. In mode 1 the kind of object in front decides.
     */
    private void handleInteract()
    {
        if(playMode == 2)
            openMenu();
        else
            handleSell();
    }

    /**
     * A wall in front opens the menu, a chest opens the chest, and anything else returns to idle.
     */
    private void handleSell()
    {
        if(hasItems(Stage.get().walls))
            openMenu();
        else
        if(hasItems(Stage.get().chests))
            openChest();
        else
            moveTo((byte)1);
    }

    public void openMenu()
    {
        menu.open();
    }

    public void openChest()
    {
        GameView.playBackgroundSound("5.wav", 1);
        menu.openChest();
    }

    /**
     * Only the feet box is tested, so an exit zone counts only where the player stands.
     */
    private boolean overlapsAny(Vector zones)
    {
        Rect feet = getFeetBoxNow();
        for(int i = 0; i < zones.size(); i++)
        {
            if(feet.intersects(((Entity)zones.elementAt(i)).getBounds()))
                return true;
        }

        return false;
    }

    /**
     * Extends the body box 15 pixels toward the facing side. Example: a box at x 100 with width 20
     * covers 100 to 135 facing right and 85 to 120 facing left. Inactive items are ignored. Every
     * element is cast to Pickup, so the list may only hold Pickup objects.
     */
    private boolean hasItems(Vector items)
    {
        if(items.size() <= 0)
            return false;
        Rect box = getBounds();
        Rect checkArea = new Rect(box.x, box.y, box.width + 15, box.height);
        if(getDirection() == 3)
            checkArea = new Rect(box.x - 15, box.y, box.width + 15, box.height);
        for(Enumeration e = items.elements(); e.hasMoreElements();)
        {
            Entity item = (Pickup)e.nextElement();
            if(!item.isInactive() && item.getBounds().intersects(checkArea))
                return true;
        }

        return false;
    }

    /**
     * Stops at the first lever that is near and accepts activation, and plays its sound; later
     * levers are not tried.
     */
    private boolean hasTriggerNearby()
    {
        Vector triggers = Stage.get().levers;
        for(int i = 0; i < triggers.size(); i++)
        {
            Lever trigger = (Lever)triggers.elementAt(i);
            if(isNearTrigger(trigger) && trigger.tryActivate())
            {
                GameView.playBackgroundSound("5.wav", 1);
                return true;
            }
        }

        return false;
    }

    /**
     * Walking handler for action 2. It turns only when the direction changes, moves walkSpeed per
     * frame, and drops to idle on the first frame without a direction key.
     */
    private void handleWalk()
    {
        if(handleDashKeys())
            return;
        if(handleSwimKey())
            return;
        if(handleStuckState())
            return;
        if(handleBattleTrigger())
            return;
        if(Input.current.isHeld(KEY_OK))
            handleInteract();
        else
        if(Input.current.isPressed(KEY_FIRE))
            moveTo((byte)9);
        else
        if(Input.current.isHeld(KEY_LEFT))
        {
            if(getDirection() != 3)
                setPlayerStep((byte)2, (byte)3);
            moveBy(-walkSpeed, 1);
        } else
        if(Input.current.isHeld(KEY_RIGHT))
        {
            if(getDirection() != 4)
                setPlayerStep((byte)2, (byte)4);
            moveBy(walkSpeed, 1);
        } else
        {
            moveTo((byte)1);
        }
    }

    /**
     * Dash handler for action 14. It pushes the player dashSpeed in the facing direction every
     * frame, and an air attack or a slide can cut it short. At the end of the animation, a facing
     * key held at any point continues into action 15; otherwise it stops as action 16 with the
     * speed decaying.
     */
    private void handleLanding()
    {
        byte dir = getDirection();
        moveBy(Entity.directed(getSpeedAt(mapData.dashSpeed), dir), 1);
        if(handleEnemyHit())
            return;
        if(handleFlyKey())
            return;
        if(Input.current.isHeld(KEY_LEFT) && dir == 3 || Input.current.isHeld(KEY_RIGHT) && dir == 4)
            winPending = true;
        if(sprite.isAnimationDone())
            if(winPending)
            {
                moveTo((byte)15);
            } else
            {
                moveTo((byte)16);
                setBlockRange(mapData.dashSpeed, Entity.DECAY);
            }
    }

    /**
     * Handler for action 15. It keeps pushing only while the key for the facing direction is held,
     * and on release it decays into action 17.
     */
    private void handleClimb()
    {
        byte dir = getDirection();
        if(handleEnemyHit())
            return;
        if(handleFlyKey())
            return;
        if(Input.current.isHeld(KEY_LEFT) && dir == 3)
        {
            setAnimStep(getX(), getY(), getDirection());
            moveBy(-getSpeedAt(mapData.pushSpeed), 1);
        } else
        if(Input.current.isHeld(KEY_RIGHT) && dir == 4)
        {
            setAnimStep(getX(), getY(), getDirection());
            moveBy(getSpeedAt(mapData.pushSpeed), 1);
        } else
        {
            moveTo((byte)17);
            setBlockRange(mapData.pushSpeed, Entity.DECAY);
        }
    }

    /**
     * Handler for actions 16 and 17. Each frame it spawns effect 13 at the player. On the
     * second-to-last frame it spawns another 6 pixels ahead; when the animation ends it spawns one
     * 4 pixels ahead and returns to idle.
     */
    private void handleLadderStep()
    {
        setPlayerPos(getX(), getY(), getDirection());
        updateBase();
        if(handleEnemyHit())
            return;
        if(handleFlyKey())
            return;
        boolean shouldMove = false;
        int dx = 4;
        if(sprite.getFrame() == sprite.getFrameCount() - 2)
        {
            shouldMove = true;
            dx = 6;
        } else
        if(sprite.isAnimationDone())
        {
            moveTo((byte)1);
            shouldMove = true;
            dx = 4;
        }
        if(shouldMove)
        {
            byte dir = getDirection();
            int delta = dir == 4 ? dx : -dx;
            setPlayerPos(getX() + delta, getY(), dir);
        }
    }

    private void handleGrab()
    {
        updateBase();
        if(sprite.isAnimationDone())
            moveTo((byte)33);
    }

    private void setAnimStep(int cmd, int frame, byte dir)
    {
    }

    /**
     * Spawns effect 13 at the given point and facing, and sets the effect's action from the
     * sprite's current frame. A negative frame is raised by 5, so -1 becomes 4.
     */
    private void setPlayerPos(int playerX, int playerY, byte posByte)
    {
        int frame = sprite.getFrame();
        if(frame < 0)
            frame += 5;
        EffectManager.getInstance().spawn((byte)13, posByte, playerX, playerY).moveTo((byte)frame);
    }

    /**
     * Needs at least 6 power, which matches the cost taken by setHelpState. It returns true on the
     * help key or GameView2 key 106, even in mode 1, where setHelpState does nothing, so the key
     * still ends the frame's input.
     */
    private boolean handleStuckState()
    {
        boolean pressed = true;
        if(power.getValue() < 6)
            return false;
        if(!Input.current.isPressed(KEY_HELP) && !GameView2.getInstance().isKeyPressed(106L))
            pressed = false;
        else
            setHelpState(getStepDir());
        return pressed;
    }

    /**
     * Starts jumps, and in mode 2 backsteps. In mode 1 the diagonal keys jump facing left or
     * right, and KEY_DOWN_A jumps without turning. In mode 2 a diagonal key that matches the
     * facing jumps, while the other side, or KEY_EXTRA or key 104, backsteps instead. Each jump
     * goes through setSpeed, which adds 1 to jumpCount.
     */
    private boolean handleSwimKey()
    {
        boolean handled = true;
        if(playMode == 1)
        {
            if(Input.current.isPressed(KEY_DOWN_B))
            {
                setPlayerStep((byte)11, (byte)3);
                setSpeed(jumpSpeedUp, jumpSpeedDown);
                inAir = false;
            } else
            if(Input.current.isPressed(KEY_ALT))
            {
                setPlayerStep((byte)11, (byte)4);
                setSpeed(jumpSpeedUp, jumpSpeedDown);
                inAir = false;
            } else
            if(Input.current.isPressed(KEY_DOWN_A))
            {
                moveTo((byte)11);
                setSpeed(jumpSpeedUp, jumpSpeedDown);
                inAir = false;
            } else
            {
                handled = false;
            }
        } else
        if(Input.current.isPressed(KEY_DOWN_B))
        {
            if(getDirection() == 3)
            {
                setPlayerStep((byte)11, (byte)3);
                setSpeed(jumpSpeedUp, jumpSpeedDown);
                inAir = false;
            } else
            {
                startBackstep();
            }
        } else
        if(Input.current.isPressed(KEY_ALT))
        {
            if(getDirection() == 4)
            {
                setPlayerStep((byte)11, (byte)4);
                setSpeed(jumpSpeedUp, jumpSpeedDown);
                inAir = false;
            } else
            {
                startBackstep();
            }
        } else
        if(Input.current.isPressed(Keys.UP))
        {
            setPlayerStep((byte)11, getDirection());
            setSpeed(jumpSpeedUp, jumpSpeedDown);
            inAir = false;
        } else
        if(!Input.current.isPressed(KEY_EXTRA) && !GameView2.getInstance().isKeyPressed(104L))
            handled = false;
        else
            startBackstep();
        return handled;
    }

    /**
     * A double tap dashes in that direction in mode 1, or sends a side key to the menu in mode 2.
     * It returns true even when neither mode matches.
     */
    private boolean handleDashKeys()
    {
        if(!dashEnabled)
            return false;
        boolean handled = true;
        if(Input.current.isDoubleTapped(KEY_LEFT))
        {
            if(playMode == 1)
                setPlayerStep((byte)14, (byte)3);
            else
            if(playMode == 2)
                menu.onSideKey();
        } else
        if(Input.current.isDoubleTapped(KEY_RIGHT))
        {
            if(playMode == 1)
                setPlayerStep((byte)14, (byte)4);
            else
            if(playMode == 2)
                menu.onSideKey();
        } else
        {
            handled = false;
        }
        return handled;
    }

    private boolean handleFlyKey()
    {
        if(!slideEnabled)
            return false;
        boolean pressed = true;
        if(Input.current.isPressed(KEY_OK))
            moveTo((byte)18);
        else
            pressed = false;
        return pressed;
    }

    /**
     * All three key checks are evaluated. The down key strikes with either facing, and the
     * diagonal keys strike only toward the facing side, leading to action 19.
     */
    private boolean handleEnemyHit()
    {
        if(!airAttackEnabled)
            return false;
        boolean hit = false;
        byte dir = getDirection();
        hit |= Input.current.isPressed(KEY_DOWN_A);
        hit |= Input.current.isPressed(KEY_DOWN_B) && dir == 3;
        hit |= Input.current.isPressed(KEY_ALT) && dir == 4;
        if(hit)
        {
            moveTo((byte)19);
            hit = true;
        }
        return hit;
    }

    /**
     * The air combo reuses handleEnemyHit, but only after exactly one jump and never in mode 2.
     */
    private boolean handleRecoil()
    {
        boolean hit = false;
        if(airComboEnabled && jumpCount == 1 && playMode != 2 && handleEnemyHit())
            hit = true;
        return hit;
    }

    /**
     * Ground dodge applies after the first launch and air dodge after the second; both lead to
     * action 23 on OK.
     */
    private boolean handleDodge()
    {
        if(groundDodgeEnabled && jumpCount == 1 && Input.current.isPressed(KEY_OK))
        {
            moveTo((byte)23);
            return true;
        }
        if(airDodgeEnabled && jumpCount == 2 && Input.current.isPressed(KEY_OK))
        {
            moveTo((byte)23);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * After the strike animation, launches the bounce arc. setSpeed adds to jumpCount, and inAir
     * switches applyMovement to the 20, 21 and 22 animation set.
     */
    private void handleBounce()
    {
        if(sprite.isAnimationDone())
        {
            moveTo((byte)20);
            setSpeed(mapData.bounceSpeedX, mapData.bounceSpeedY);
            inAir = true;
        }
    }

    private void handleEmpty()
    {
    }

    /**
     * Handler for action 9. Releasing fire returns to idle; while it is held, walking is ignored
     * and only jump, power attack and skill can interrupt.
     */
    private void handleSlip()
    {
        if(handleDashKeys())
            return;
        if(Input.current.isReleased(KEY_FIRE))
        {
            moveTo((byte)1);
        } else
        {
            if(handleSwimKey())
                return;
            if(handleStuckState())
                return;
            if(handleBattleTrigger())
                return;
        }
    }

    /**
     * Mode 2 only; the type argument is not read. It locks the player, switches the view to state
     * 18, records the start X for isInFront, enters action 80 with effect 46, sets attackPhase 1
     * and takes 6 power.
     */
    public void setHelpState(int type)
    {
        if(playMode == 2)
        {
            attackOriginX = getX();
            initTimers();
            setLocked(true);
            GameView.getInstance().setState((byte)18);
            changeAction((byte)80, getDirection());
            EffectManager.getInstance().spawn((byte)46, getDirection(), getDrawX(), getDrawY());
            attackPhase = 1;
            power.subtract(6);
        }
    }

    /**
     * The whole visible view is the attack area, whatever the type.
     */
    private Rect getAttackArea(int type)
    {
        return Entity.map.getView().getBounds();
    }

    /**
     * Targets count only on the facing side of the charge's start point. Example: origin 200
     * facing left hits a target at 150, but not one at 250.
     */
    private boolean isInFront(Actor target)
    {
        if(getDirection() == 3)
        {
            if(attackOriginX > target.getX())
                return true;
        } else
        if(attackOriginX < target.getX())
            return true;
        return false;
    }

    /**
     * Hits every hittable actor in view. The first hittable target behind the start point makes
     * the method return at once, so later targets are skipped and the shake does not start. Each
     * hit adds damage, knockback and a kill if the target can no longer act, and counts toward the
     * upgrade through handleEnd.
     */
    public void applyAttack()
    {
        Rect area = getAttackArea(getStepDir());
        Vector targets = World.getInstance().findActorsIn(area);
        int size = targets.size();
        for(int i = 0; i < size; i++)
        {
            Actor target = (Actor)targets.elementAt(i);
            if(target.isHittable())
            {
                if(!isInFront(target))
                    return;
                EffectManager.getInstance().spawnOn((byte)0, (byte)3, target);
                target.damage(mapData.attackDamage);
                target.setAttacker(this);
                target.knockBack(Entity.opposite(target.getDirection()), mapData.knockback, Entity.DECAY);
                if(!target.canAct())
                    kills.add(1);
                handleEnd();
            }
        }

        GameView.getInstance().startShake(1, false);
    }

    /**
     * Runs the charge attack one step per call and updates effects each time. Phase 1 waits for
     * the wind-up animation, then switches to action 7 with a sound. Phase 3 waits for the strike
     * animation, then deals the damage, closes the dialog and returns to idle.
     */
    public void updateAttack()
    {
        EffectManager.getInstance().update();
        switch(attackPhase)
        {
        case 1:
            sprite.tick();
            if(sprite.isAnimationDone())
            {
                changeAction((byte)7, getDirection());
                attackPhase = 2;
                GameView.playBackgroundSound("10.wav", 1);
            }
            break;

        case 2:
            chargeForward();
            break;

        case 3:
            sprite.tick();
            if(sprite.isAnimationDone())
            {
                applyAttack();
                GameView.getInstance().closeGameDialog();
                moveTo((byte)1);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Moves 30 pixels per frame toward the facing side. Within 30 pixels of the view edge it only
     * animates; for example, with a view from 0 to 240, a player facing right at x 215 stays put.
     * While blocked, the animation waits at chargeFrame until movement is free again.
     */
    private void chargeForward()
    {
        int step = 30;
        if(getDirection() == 3)
            step = -step;
        int left = Entity.map.getView().getLeft();
        int right = left + Entity.map.getView().getWidth();
        if(getDirection() == 4 && getX() > right - 30 || getDirection() == 3 && getX() < left + 30)
        {
            sprite.tick();
        } else
        if(!moveBy(step, 1))
        {
            if(sprite.getFrameIndex() != mapData.chargeFrame)
                sprite.tick();
        } else
        {
            sprite.tick();
        }
        if(sprite.isAnimationDone())
        {
            attackPhase = 3;
            moveTo((byte)71);
        }
    }

    private void updateStates()
    {
    }

    /**
     * Immune while unable to act, stunned, or in any of actions 7, 94, 95, 97, 98, 100, 101 and
     * 68. The backstep, action 82, is immune only for its first three frames.
     */
    public boolean isHittable()
    {
        if(canAct() && !stunned && currentAction() != 7 && currentAction() != 100 && currentAction() != 94 && currentAction() != 95 && currentAction() != 101)
        {
            if(currentAction() == 82 && sprite.getFrame() < 3)
                return false;
            return currentAction() != 97 && currentAction() != 98 && currentAction() != 68;
        }
        return false;
    }

    public boolean isVulnerable()
    {
        return currentAction() != 82;
    }

    private void waitAnimEnd()
    {
        if(sprite.isAnimationDone())
            moveTo((byte)1);
    }

    /**
     * When the death animation ends, the death is counted once, the player enters action 27 and
     * isDead is set, which isFinished reports.
     */
    private void handleDie()
    {
        if(sprite.isAnimationDone())
        {
            deaths.add(1);
            moveTo((byte)27);
            isDead = true;
            GameView.pauseSound();
            GameView.playMainSound("die.mid", 1);
        }
    }

    /**
     * startJump adds to jumpCount. With no ground under the feet the player switches to falling,
     * action 12.
     */
    protected void checkLanding()
    {
        startJump();
        if(!isOnGround())
            moveTo((byte)12);
    }

    /**
     * During the charge (action 7) the player always counts as grounded. Otherwise map ground
     * comes first and leaves feetMatch null; then objects are checked in order: ladders,
     * platforms, chests, bridges, blocks. The first one stood on becomes feetMatch, which
     * tryCliffClimb reads.
     */
    protected boolean findGround()
    {
        if(currentAction() == 7)
            return true;
        feetMatch = null;
        if(hasGround())
            return true;
        Stage stage = Stage.get();
        feetMatch = findStanding(stage.ladders);
        if(feetMatch != null)
            return true;
        feetMatch = findStanding(stage.platforms);
        if(feetMatch != null)
            return true;
        feetMatch = findStanding(stage.chests);
        if(feetMatch != null)
            return true;
        feetMatch = findStanding(stage.bridges);
        if(feetMatch != null)
            return true;
        feetMatch = findStanding(stage.blocks);
        return feetMatch != null;
    }

    /**
     * Landing resets the jump count to 0; leaving the ground forgets the object that was stood on.
     */
    public void setGroundState(byte state)
    {
        super.setGroundState(state);
        switch(state)
        {
        case 1:
            jumpCount = 0;
            break;

        case 2:
            feetMatch = null;
            break;

        default:
            return;
        }
    }

    /**
     * Fire actions 9, 10 and 30 use their own sprite set. The upgraded set takes priority over the
     * mode's set.
     */
    private void updateSpriteSet(byte action)
    {
        short set = mapData.spriteSet;
        if(isFireAction(action))
        {
            if(upgradeState == 4)
                set = mapData.spriteSetUpgraded;
            else
            if(playMode == 1)
                set = mapData.spriteSetNormal;
            else
                set = mapData.spriteSetFast;
        }
        setSpriteSet(set);
    }

    public boolean isFiring()
    {
        return isFireAction(currentAction());
    }

    private boolean isFireAction(byte action)
    {
        return action == 9 || action == 10 || action == 30;
    }

    /**
     * Example: a body 20 wide and 40 tall gives the rect (-10, -40, 20, 40), centred on x with its
     * bottom at the anchor.
     */
    private void initHitBoxes()
    {
        bodyBox = new Rect(-(mapData.bodyWidth >> 1), -mapData.bodyHeight, mapData.bodyWidth, mapData.bodyHeight);
    }

    public Rect getBodyBoxNow()
    {
        return toWorld(bodyBox);
    }

    public void initFeetBox()
    {
        feetBox = new Rect(-(mapData.feetWidth >> 1), -mapData.feetHeight, mapData.feetWidth, mapData.feetHeight);
    }

    public Rect getFeetBoxNow()
    {
        return toWorld(feetBox);
    }

    /**
     * Every launch goes through here. It counts a jump and clears the three jump keys from the
     * input state.
     */
    public void setSpeed(int speedX, int speedY)
    {
        super.setSpeed(speedX, speedY);
        jumpCount++;
        Input.current.clear(KEY_DOWN_B | KEY_ALT | KEY_DOWN_A);
    }

    protected void startJump()
    {
        super.startJump();
        jumpCount++;
    }

    /**
     * Physics for play state 2. Holding the facing-side jump key lowers gravity by airDrag, or by
     * bounceDrag in the bounce arc; for example, a gravity of 4 with an airDrag of 1 falls with 3.
     * Death actions ignore this. After the physics step, the air animation set is chosen by inAir,
     * jumpCount and useAlt.
     */
    private void applyMovement()
    {
        byte action = currentAction();
        int gravity = Entity.GRAVITY;
        if(!isDeathAction(action) && isHoldingForward())
            gravity += inAir ? -mapData.bounceDrag : -mapData.airDrag;
        // In mode 2, OK pressed while rising or falling arms the alternate landing.
        if(Input.current.isPressed(KEY_OK) && playMode == 2 && (currentAction() == 11 || currentAction() == 12))
            enableAlt();
        handleMenuPrompt();
        setPlayerPosSimple(gravity, Entity.FRICTION);
        updateSpecialTimer();
        // The non-short-circuit | evaluates both tests.
        if(isInactive() | !canAct())
            return;
        if(inAir)
        {
            updateAirAnim((byte)20, (byte)21, (byte)22);
            if(action == 20 || action == 21)
            {
                if(handleRecoil())
                    return;
                if(handleDodge())
                    return;
            }
        } else
        {
            // After a double jump the landing goes to action 32 instead of idle.
            if(jumpCount == 2)
                updateAirAnim((byte)77, (byte)12, (byte)32);
            else
            if(!useAlt)
                updateAirAnim((byte)11, (byte)12, (byte)1);
            else
                updateAirAnim((byte)11, (byte)12, (byte)68);
            if(action == 11 || action == 12)
                return;
        }
    }

    /**
     * A jump key pressed in the air after one jump starts the double jump (jumpCount 2).
     */
    protected boolean tryAirJump()
    {
        // Needs exactly one launch so far, no bounce arc, and the ability to act.
        if(jumpCount != 1 || inAir || !canAct())
            return false;
        if(!Input.current.isPressed(KEY_DOWN_A | KEY_DOWN_B | KEY_ALT))
            return false;
        // setSpeed brings jumpCount to 2, which makes applyMovement use the double-jump animation
        // set.
        setSpeed(jumpSpeedUp, jumpSpeedDown);
        return true;
    }

    protected int getStrikeDamage()
    {
        return mapData.attackDamage;
    }

    public void enableAlt()
    {
        useAlt = true;
    }

    /**
     * Facing left, KEY_DOWN_A or KEY_DOWN_B counts; facing right, KEY_DOWN_A or KEY_ALT.
     */
    private boolean isHoldingForward()
    {
        boolean holding = false;
        byte dir = getDirection();
        if(dir == 3)
        {
            if(Input.current.isHeld(KEY_DOWN_A | KEY_DOWN_B))
                holding = true;
        } else
        if(dir == 4 && Input.current.isHeld(KEY_DOWN_A | KEY_ALT))
            holding = true;
        return holding;
    }

    protected boolean isDeathAction(byte action)
    {
        return action == 24 || action == 25 || action == 27;
    }

    /**
     * Counts toward coinsGained and shows a popup at the top of the player's bounds; addMoney does
     * neither.
     */
    public void addCoins(int value)
    {
        coinsGained += value;
        coins.add(value);
        Popups.showCoins(value, getX(), getBounds().y);
    }

    public void addMoney(int value)
    {
        coins.add(value);
    }

    public void spendCoins(int amount)
    {
        coins.subtract(amount);
    }

    /**
     * Called by applyAttack once per target hit, so each hit adds 1 to stepCount and may trigger
     * the upgrade.
     */
    public void handleEnd()
    {
        stepCount++;
        checkUpgrade();
    }

    public void setStepCount(int value)
    {
        stepCount = value;
    }

    public void setLevelIndex(int value)
    {
        currentLevel = value;
    }

    public int getStepCount()
    {
        return stepCount;
    }

    /**
     * Set-up step for a scripted command. runEvent then checks it each frame until it returns
     * true. Type 116 dispatches here at once; 113 arms the frame countdown.
     */
    public void onEvent(Command event)
    {
        switch(event.type)
        {
        case 100:
        case 109:
            initEvent(event);
            break;

        case 104:
            handleDamageEvent(event);
            break;

        case 106:
            handleReset(event);
            break;

        case 108:
            handleTrap(event);
            break;

        case 113:
            waitTicks = (short)event.args[0];
            break;

        case 114:
            handleSlide(event);
            break;

        case 115:
            handleStun(event);
            break;

        case 116:
            handleEventSet(event);
            break;

        case 117:
            applyHit(event);
            break;

        case 118:
            handleFlagEvent(event);
            break;

        case 119:
            handleUseEvent(event);
            break;

        default:
            break;
        }
    }

    public void handleEventSet(Command event)
    {
        dispatchEvent(event);
        eventHandled = true;
    }

    /**
     * Dispatches only if handleEventSet has not already done it, then clears the flag. onEvent
     * followed by runEvent for type 116 dispatches once; runEvent alone also dispatches once. It
     * always completes in one frame.
     */
    private boolean consumeEvent(Command event)
    {
        if(!eventHandled)
            dispatchEvent(event);
        eventHandled = false;
        return true;
    }

    /**
     * Argument 1 switches to mode 1, and argument 2 switches to mode 2. If entry 1001 is already 4
     * when switching to mode 2, the upgrade is applied again.
     */
    private void dispatchEvent(Command event)
    {
        switch(event.args[0])
        {
        case 1:
            handleTurnEvent();
            break;

        case 2:
            requestJumpEvent();
            if(PowerTable.get().getEntry(1001).value == 4)
                setupUpgradeMode();
            break;

        default:
            break;
        }
    }

    /**
     * Per-frame check for a scripted command: true means done. The result is also stored with
     * setEventResult. Types without a case finish at once.
     */
    public boolean runEvent(Command event)
    {
        tickPlayer();
        setStateFlag(false);
        boolean result;
        switch(event.type)
        {
        case 100:
            result = handleMoveEvent(event);
            break;

        case 104:
            result = checkGroundEvent(event);
            break;

        case 106:
            result = checkFlagState(event);
            break;

        case 108:
            result = checkTrapEvent(event);
            break;

        case 109:
            result = handleMoveEvent(event);
            break;

        case 113:
            result = checkFrameTick(event);
            break;

        case 114:
            result = checkCollide(event);
            break;

        case 115:
            result = checkOverlap(event);
            break;

        case 116:
            result = consumeEvent(event);
            break;

        case 118:
            result = checkEventResult(event);
            break;

        case 119:
            result = checkGoto(event);
            break;

        default:
            result = true;
            break;
        }
        setEventResult(result);
        return result;
    }

    /**
     * Copies the first four values, so an array shorter than four throws
     * ArrayIndexOutOfBoundsException.
     */
    public Command createEvent(int args[])
    {
        Command event = new Command(109);
        event.args = new int[4];
        event.args[0] = args[0];
        event.args[1] = args[1];
        event.args[2] = args[2];
        event.args[3] = args[3];
        return event;
    }

    /**
     * The fourth argument holds an encoded true flag, which initEvent reads as its match switch.
     */
    public Command createEventWith(int flag, int nd, int nt)
    {
        int args[] = new int[4];
        args[0] = flag;
        args[1] = nd;
        args[2] = nt;
        args[3] = Command.encodeFlag(true);
        return createEvent(args);
    }

    /**
     * The target comes from the command's first two arguments. On the ground the player turns to
     * face it: an X at or left of the target faces right (4), otherwise left (3).
     */
    protected void initEvent(Command event)
    {
        boolean match = Command.toBool(event.args[3]);
        eventX = passThrough(event.args[0], match);
        eventY = checkRange(event.args[1], match);
        if(getPlayState() == 1)
            setPlayerStep((byte)2, getX() <= eventX ? (byte)4 : (byte)3);
    }

    /**
     * On the ground, steps toward eventX by args[2] each frame and snaps onto the target once it
     * is reached or passed. Example: x 100, target 130, speed 8 gives 108, 116, 124, 132, then a
     * snap to 130 on the fourth frame. In the air, physics runs until landing, and then the target
     * is aimed at again.
     */
    protected boolean handleMoveEvent(Command event)
    {
        boolean moved = false;
        switch(getPlayState())
        {
        case 1:
        {
            int targetX = eventX;
            moved = tryMoveTo(targetX, event.args[2]);
            if(moved)
            {
                moveTo((byte)1);
                setX(targetX);
            }
            handleMoveEnd();
            break;
        }

        case 2:
            resetMove();
            if(getPlayState() == 1)
                initEvent(event);
            break;

        default:
            break;
        }
        finishAction();
        return moved;
    }

    private void finishAction()
    {
        if(canAct())
        {
            setNeedsUpdate(true);
            applyFrame();
        }
    }

    /**
     * Runs the same physics and normal air animations as applyMovement, without its input, drag or
     * combo checks.
     */
    private void resetMove()
    {
        setPlayerPosSimple(Entity.GRAVITY, Entity.FRICTION);
        updateSpecialTimer();
        if(inAir)
            updateAirAnim((byte)20, (byte)21, (byte)22);
        else
            updateAirAnim((byte)11, (byte)12, (byte)1);
    }

    /**
     * Arrival is judged by the facing direction, so an overshoot still counts as reaching the
     * target.
     */
    private boolean tryMoveTo(int targetX, int speed)
    {
        boolean moved = false;
        byte dir = getDirection();
        moveBy(Entity.directed(speed, dir), 1);
        int cx = getX();
        if(dir == 4)
        {
            if(cx >= targetX)
                moved = true;
        } else
        if(dir == 3 && cx <= targetX)
            moved = true;
        return moved;
    }

    /**
     * onEvent sets waitTicks from arg 0. This succeeds only on the frame where waitTicks goes from
     * 1 to 0. If waitTicks is already 0, it never succeeds.
     */
    private boolean checkFrameTick(Command event)
    {
        boolean handled = false;
        if(waitTicks > 0)
        {
            waitTicks--;
            if(waitTicks == 0)
                handled = true;
        }
        return handled;
    }

    /**
     * The damage command plays action 35. checkGroundEvent reports done when its animation ends,
     * and the trap, slide and stun commands pair the same way.
     */
    private void handleDamageEvent(Command event)
    {
        moveTo((byte)35);
    }

    private boolean checkGroundEvent(Command event)
    {
        boolean matched = false;
        if(sprite.isAnimationDone())
            matched = true;
        return matched;
    }

    private void handleSlide(Command event)
    {
        moveTo((byte)34);
    }

    private boolean checkCollide(Command event)
    {
        boolean matched = false;
        if(sprite.isAnimationDone())
            matched = true;
        return matched;
    }

    private void handleStun(Command event)
    {
        moveTo((byte)33);
    }

    private boolean checkOverlap(Command event)
    {
        boolean matched = false;
        if(sprite.isAnimationDone())
            matched = true;
        return matched;
    }

    private void handleTrap(Command event)
    {
        moveTo((byte)1);
    }

    private boolean checkTrapEvent(Command event)
    {
        boolean matched = false;
        if(sprite.isAnimationDone())
            matched = true;
        return matched;
    }

    /**
     * Returns its argument unchanged, so the speeds come straight from the config.
     */
    private int getSpeedAt(int value)
    {
        return value;
    }

    public void paint(Graphics g)
    {
        if(!started)
            return;
        super.paint(g);
    }

    public int getStepDir()
    {
        return stepDirs[stepIndex];
    }

    public boolean canMoveOrJump()
    {
        return true;
    }

    public boolean isNotFrozen()
    {
        return getPlayState() != 6;
    }

    public boolean isFinished()
    {
        if(isDead)
            return true;
        return false;
    }

    /**
     * The popup is drawn above the player's head, at the draw X.
     */
    public void addScore(int points)
    {
        score.add(points);
        Popups.showScore(points, getDrawX(), getY() - getBounds().height);
    }

    /**
     * Applies the end-of-level bonus and replaces the regen rate from Settings, then refreshes
     * every counter.
     */
    public void applyLevelBonus()
    {
        regen.setRate(Settings.get().regenRate);
        coins.add(Bonus.get().coins);
        score.add(Bonus.get().score);
        score.refresh();
        health.refresh();
        power.refresh();
        coins.refresh();
    }

    /**
     * -1 selects the level saved in loadSkills. Both branches place the view, start action 35 with
     * the entry's facing and mark the player grounded, which resets jumpCount. Then the stage
     * switches to the entry's area.
     */
    public void loadLevel(int levelIndex)
    {
        if(levelIndex == -1)
            levelIndex = savedLevel;
        EntryPoint nextLevelData = Stage.get().getEntry(levelIndex);
        switch(nextLevelData.kind)
        {
        case 1:
            setLevelView(nextLevelData.x, nextLevelData.y);
            setPlayerStep((byte)35, nextLevelData.facing);
            setGroundState((byte)1);
            break;

        default:
            setLevelView(nextLevelData.x, nextLevelData.y);
            setPlayerStep((byte)35, nextLevelData.facing);
            setGroundState((byte)1);
            break;
        }
        Stage.get().setArea(nextLevelData.area);
    }

    /**
     * clipIndex stays -1, so the clip is always the plain bounds.
     */
    public Rect getClipArea()
    {
        int clipIndex = -1;
        switch(currentAction())
        {
        default:
        {
            Rect box = getBounds();
            if(clipIndex != -1)
                box = sprite.getBox(clipIndex, 1);
            return box;
        }
        }
    }

    /**
     * Reloads mapData, then sets speeds and animation ids for the mode. Mode 1 uses base speeds
     * and normal animations; any other value uses the fast-config speeds from setupSlowMode with
     * the fast animations.
     */
    public void setPlayerMode(byte mode, boolean resetState)
    {
        mapData = World.getInstance().configs[0];
        playMode = mode;
        if(mode == 1)
        {
            setupBaseMode();
            setupNormalMode();
        } else
        {
            setupSlowMode();
            setupFastMode();
        }
        ui.refresh();
    }

    /**
     * Switches to mode 1 only from mode 2 and only while able to act; requestJumpEvent does the
     * reverse.
     */
    public void handleTurnEvent()
    {
        if(!canAct())
            return;
        if(playMode == 1)
            return;
        startAction((byte)1);
    }

    public void requestJumpEvent()
    {
        if(!canAct())
            return;
        if(playMode == 2)
            return;
        startAction((byte)2);
    }

    /**
     * The mode changes before action 1 is set, so setAnimFor picks idle from the new mode's ids.
     */
    private void startAction(byte b)
    {
        setPlayerMode(b, true);
        changeAction((byte)1, getDirection());
        setPosition(getX(), getY());
    }

    private void setupBaseMode()
    {
        walkSpeed = mapData.walkSpeed;
        runSpeed = mapData.walkSpeed;
        jumpSpeedUp = mapData.jumpSpeedX;
        jumpSpeedDown = mapData.jumpSpeedY;
        climbSpeedUp = mapData.jumpSpeedX;
        climbSpeedDown = mapData.jumpSpeedY;
    }

    private void setupSlowMode()
    {
        walkSpeed = mapData.walkSpeedFast;
        runSpeed = mapData.walkSpeedFast;
        jumpSpeedUp = mapData.jumpSpeedXFast;
        jumpSpeedDown = mapData.jumpSpeedYFast;
        climbSpeedUp = mapData.jumpSpeedXFast;
        climbSpeedDown = mapData.jumpSpeedYFast;
    }

    /**
     * Full upgrade: writes 1 into PowerTable entry 32, resets to idle, and loads the alternate
     * animations and upgraded speeds.
     */
    private void setupUpgradeMode()
    {
        if(!canAct())
            return;
        PowerTable.get().setValue(32, 1);
        changeAction((byte)1, getDirection());
        setupAltMode();
        walkSpeed = mapData.walkSpeedUpgraded;
        runSpeed = mapData.walkSpeedUpgraded;
        jumpSpeedUp = mapData.jumpSpeedXUpgraded;
        jumpSpeedDown = mapData.jumpSpeedYUpgraded;
        climbSpeedUp = mapData.jumpSpeedXUpgraded;
        climbSpeedDown = mapData.jumpSpeedYUpgraded;
    }

    /**
     * Reacts only to entry 1001 and only in mode 2; in mode 1 upgradeState keeps its old value.
     */
    public void onPowerUpdate(PowerEntry data)
    {
        if(data.id == 1001 && playMode == 2)
        {
            upgradeState = (byte)data.value;
            applyUpgrade();
        }
    }

    /**
     * Triggers on the 16th hit since the last damage, with full power, in mode 2, and only when
     * not already at 4. Writing 4 notifies onPowerUpdate, which applies the full upgrade; an
     * effect then marks it.
     */
    public void checkUpgrade()
    {
        if(stepCount <= 15 || !power.isFull() || playMode != 2)
            return;
        if(PowerTable.get().getEntry(1001).value == 4)
            return;
        PowerTable.get().setValue(1001, 4);
        showUpgradeDialog();
    }

    /**
     * Levels 1 to 3 swap only the idle and walk animations and use the fast-config speeds. Level 4
     * runs the full upgrade.
     */
    private void applyUpgrade()
    {
        switch(upgradeState)
        {
        case 1:
            ANIM_IDLE = 12;
            ANIM_IDLE_ALT = 12;
            ANIM_WALK = 13;
            setupSlowMode();
            break;

        case 2:
            ANIM_IDLE = 20;
            ANIM_IDLE_ALT = 20;
            ANIM_WALK = 21;
            setupSlowMode();
            break;

        case 3:
            ANIM_IDLE = 28;
            ANIM_IDLE_ALT = 28;
            ANIM_WALK = 29;
            setupSlowMode();
            break;

        case 4:
            setupUpgradeMode();
            break;

        default:
            break;
        }
    }

    /**
     * Spawns effect 44 on the player and moves it to the player's draw position.
     */
    private void showUpgradeDialog()
    {
        Entity effect = EffectManager.getInstance().spawnOn((byte)44, getDirection(), this);
        effect.setX(getDrawX());
        effect.setY(getDrawY());
    }

    /**
     * When health reaches 0 with the selected item stored, that item heals the player and play
     * resumes. Any other hit while able to act resets the hit counter, shows the warning, vibrates
     * for 500 ms and, in mode 2, drops the upgrade level back to 1.
     */
    public void onDamaged(int amount)
    {
        // A hit that ends the player's health is survived only if the selected item is stored: it
        // heals, and the player returns to idle with recovery time. Otherwise nothing more happens
        // here.
        if(health.getValue() <= 0)
        {
            if(selectedId != 0 && hasPendingId(selectedId))
            {
                setRecovery(mapData.recoverTime);
                useSelectedItem();
                moveTo((byte)1);
            }
            return;
        }
        if(!isInactive() && canAct())
        {
            // Clears the hit count, so checkUpgrade again needs 16 fresh hits.
            setStepCount(0);
            GameView.getInstance().enableShake();
            StatusBar bar = World.getInstance().statusBar;
            if(bar != null)
                bar.setWarning(true);
            setRecovery(mapData.recoverTime);
            GameView.vibrate(500);
            // Drops entry 1001 to 1, and the listener reapplies level 1 animations and speeds.
            if(playMode == 2)
                PowerTable.get().setValue(1001, 1);
            return;
        }
    }

    /**
     * Registers entry 1001 with value 1 and max 3 and adds this object as a PowerTable listener,
     * so onPowerUpdate sees later changes.
     */
    private void initEventHandler()
    {
        PowerEntry entry = new PowerEntry();
        entry.id = 1001;
        entry.value = 1;
        entry.max = 3;
        PowerTable.get().addEntry(entry);
        PowerTable.get().addListener(this);
        upgradeState = 1;
    }

    /**
     * Only in mode 2, before the full upgrade, with at least 1 power and unlock 14. In action 99
     * any type-0 attack is deflected; in the idle actions 1, 35 and 33 only type-0 attacks from
     * source 2 are.
     */
    public boolean canDeflect(Attack attack)
    {
        if(playMode == 1)
            return false;
        if(upgradeState == 4)
            return false;
        if(power.getValue() < 1)
            return false;
        if(!PowerTable.get().isUnlocked(14))
            return false;
        if(currentAction() == 99)
        {
            if(attack.type == 0)
                return true;
        } else
        if((currentAction() == 1 || currentAction() == 35 || currentAction() == 33) && attack.type == 0 && attack.source == 2)
            return true;
        return false;
    }

    private boolean hasPendingIds()
    {
        for(int i = 0; i < pendingIds.length; i++)
        {
            if(pendingIds[i] != 0)
                return true;
        }

        return false;
    }

    /**
     * Id 0 matches an empty slot, so onDamaged checks selectedId against 0 first.
     */
    public boolean hasPendingId(int id)
    {
        for(int i = 0; i < pendingIds.length; i++)
        {
            if(pendingIds[i] == id)
                return true;
        }

        return false;
    }

    /**
     * Fills the first empty slot. With only one slot, a second id is dropped until useSelectedItem
     * frees the first.
     */
    public void addPendingId(int id)
    {
        for(int i = 0; i < pendingIds.length; i++)
        {
            if(pendingIds[i] == 0)
            {
                pendingIds[i] = id;
                break;
            }
        }
    }

    public void setSelectedId(int selectedId)
    {
        this.selectedId = selectedId;
        if(this.selectedId != 0)
        {
        }
    }

    /**
     * Heals by the selected item's heal amount from TextTable, then clears its slot and the
     * selection. If the id is not stored, nothing changes.
     */
    public void useSelectedItem()
    {
        int slot = -1;
        for(int i = 0; i < pendingIds.length; i++)
        {
            if(pendingIds[i] == selectedId)
            {
                slot = i;
                break;
            }
        }

        if(slot != -1)
        {
            int heal = TextTable.getInstance().getItem(selectedId).getHealAmount();
            health.add(heal);
            pendingIds[slot] = 0;
            selectedId = 0;
        }
    }

    /**
     * Costs 3 power and works only in mode 2. The upgraded form plays action 95, the normal form
     * 94; both are handled by handleSteps.
     */
    public void useSkill()
    {
        if(power.getValue() >= 3 && playMode == 2)
        {
            EffectManager.getInstance().spawn((byte)47, getDirection(), getDrawX(), getDrawY());
            power.subtract(3);
            if(upgradeState == 4)
                moveTo((byte)95);
            else
                moveTo((byte)94);
        }
    }

    // Skill animation: hits and sounds are triggered on specific frame ids.
    private void handleSteps()
    {
        // Default skill values. An upgrade changes the first hit frame, damage, step and strength.
        int dx = 2;
        int frameId = sprite.getFrameIndex();
        int damage = 7;
        int hitFrame1 = 90;
        int hitFrame2 = 76;
        int hitFrame3 = 188;
        int hitFrame4 = 138;
        int hitFrame5 = 313;
        int strength = 2;
        if(upgradeState == 4)
        {
            hitFrame1 = 302;
            hitFrame2 = 76;
            hitFrame3 = 188;
            hitFrame4 = 138;
            hitFrame5 = 313;
            damage = 9;
            dx = 3;
            strength = 4;
        }
        // Mirrors the step to the left when facing left (3).
        if(getDirection() == 3)
            dx = -dx;
        // getFrame is the position in the animation and is used for movement, while frameId is the
        // sprite's frame index and is used for hits. The player only slides during the first 24
        // frames.
        if(sprite.getFrame() < 24)
            moveBy(dx, 1);
        if(frameId != hitFrame1 && frameId != hitFrame2 && frameId != hitFrame3 && frameId != hitFrame4 && frameId != hitFrame5)
        {
            // Frame 192 plays a sound without a hit.
            if(frameId == 192)
                GameView.playBackgroundSound("10.wav", 1);
        } else
        {
            Attack attack = new Attack(strength);
            attack.damage = damage;
            attack.stun = 9;
            // The fourth hit frame deals 15 damage at both levels.
            if(frameId == hitFrame4)
                attack.damage = 15;
            Entity.strike(this, sprite.getFrameBox(0), attack, false);
            if(upgradeState == 4)
            {
                if(frameId == hitFrame1)
                    GameView.playBackgroundSound("5.wav", 1);
                else
                if(frameId == hitFrame2)
                    GameView.playBackgroundSound("6.wav", 1);
                else
                if(frameId == hitFrame3)
                    GameView.playBackgroundSound("5.wav", 1);
                else
                if(frameId == hitFrame4)
                    GameView.playBackgroundSound("7.wav", 1);
                else
                if(frameId == hitFrame5)
                    GameView.playBackgroundSound("9.wav", 1);
            } else
            if(frameId == hitFrame1)
                GameView.playBackgroundSound("6.wav", 1);
            else
            if(frameId == hitFrame2)
                GameView.playBackgroundSound("1.wav", 1);
            else
            if(frameId == hitFrame3)
                GameView.playBackgroundSound("5.wav", 1);
            else
            if(frameId == hitFrame4)
                GameView.playBackgroundSound("5.wav", 1);
            else
            if(frameId == hitFrame5)
                GameView.playBackgroundSound("5.wav", 1);
        }
        // Recovery time starts when the skill ends, before the return to idle.
        if(sprite.isAnimationDone())
        {
            setRecovery(mapData.recoverTime);
            moveTo((byte)1);
        }
    }

    /**
     * Skill key or GameView2 key 105, mode 2 only. It returns true even when useSkill lacks power,
     * so the press is used up.
     */
    private boolean handleBattleTrigger()
    {
        if(!Input.current.isPressed(KEY_SKIP) && !GameView2.getInstance().isKeyPressed(105L) || playMode != 2)
            return false;
        World.getInstance().player.useSkill();
        return true;
    }

    /**
     * Action 82 gives isHittable's immunity for the first three frames, and handleTurn slides the
     * player backward.
     */
    public void startBackstep()
    {
        moveTo((byte)82);
        GameView.playBackgroundSound("5.wav", 1);
    }

    /**
     * Handler for action 82. It moves 10 pixels per frame against the facing direction until the
     * animation ends.
     */
    private void handleTurn()
    {
        int dx;
        if(getDirection() == 3)
            dx = 10;
        else
            dx = -10;
        moveBy(dx, 1);
        if(sprite.isAnimationDone())
            moveTo((byte)1);
    }

    /**
     * Handler for action 68. It moves 10 pixels per frame toward the facing side and calls
     * Entity.track each frame, then goes to action 22 at the end.
     */
    private void handleStairs()
    {
        int dx;
        if(getDirection() == 3)
            dx = -10;
        else
            dx = 10;
        moveBy(dx, 1);
        Entity.track(this);
        if(sprite.isAnimationDone())
            moveTo((byte)22);
    }

    /**
     * Builds a type-117 command whose only argument is a gate id. applyHit opens that gate.
     */
    public Command createHitEvent(int id)
    {
        Command event = new Command(117);
        event.args = new int[1];
        event.args[0] = id;
        return event;
    }

    private void applyHit(Command event)
    {
        ((Door)Stage.get().findObject(Stage.GATE, event.args[0])).open();
    }

    /**
     * Returns true for the first NPC that talks. If NPCs were near but none talked, it tries to
     * open level entry 504 and clears input when that works. It still returns false, so
     * handleMoveInput goes on to general interaction.
     */
    private boolean checkNpcTriggers()
    {
        Vector npcs = Stage.get().npcs;
        int size = npcs.size();
        boolean nearAny = false;
        for(int i = 0; i < size; i++)
        {
            boolean talked = false;
            Npc npc = (Npc)npcs.elementAt(i);
            if(npc.isNear(this))
            {
                nearAny = true;
                if(npc.canTalk(this))
                    talked = npc.talk(this);
            }
            if(talked)
                return true;
        }

        if(nearAny && GameView.getInstance().openLevelEntry(504, (byte)3))
            Input.current.clear();
        return false;
    }

    /**
     * Mode 1 animation ids.
     */
    private void setupNormalMode()
    {
        ANIM_IDLE = 0;
        ANIM_IDLE_ALT = 0;
        ANIM_IDLE_FAST = 0;
        ANIM_WALK = 1;
        ANIM_ATTACK = 5;
        ANIM_PUSH = 6;
    }

    /**
     * Mode 2 animation ids before any upgrade.
     */
    private void setupFastMode()
    {
        ANIM_IDLE = 12;
        ANIM_IDLE_ALT = 12;
        ANIM_IDLE_FAST = 12;
        ANIM_WALK = 13;
        ANIM_ATTACK = 42;
        ANIM_PUSH = 43;
    }

    /**
     * Animation ids for the full upgrade.
     */
    private void setupAltMode()
    {
        ANIM_IDLE = 56;
        ANIM_IDLE_ALT = 56;
        ANIM_IDLE_FAST = 56;
        ANIM_WALK = 2;
        ANIM_ATTACK = 42;
        ANIM_PUSH = 43;
    }

    /**
     * Starting snapshot with full health from config 0, zero resources and an idle limit of 30;
     * fields not set keep their defaults.
     */
    public static PlayerData createStartState()
    {
        ActorConfig map = World.getInstance().configs[0];
        PlayerData syncData = new PlayerData();
        syncData.maxHealth = map.startHealth;
        syncData.health = map.startHealth;
        syncData.power = 0;
        syncData.lives = 0;
        syncData.coins = 0;
        syncData.score = 0;
        syncData.idleLimit = 30;
        syncData.checkpoint = 0;
        return syncData;
    }

    /**
     * The checkpoint is taken from resetX alone. Kills, collected and stage are not included in
     * the snapshot.
     */
    public PlayerData captureState()
    {
        PlayerData syncData = new PlayerData();
        syncData.maxHealth = health.getMax();
        syncData.health = health.getValue();
        syncData.power = power.getValue();
        syncData.lives = lives.getValue();
        syncData.coins = coins.getValue();
        syncData.score = score.getValue();
        syncData.idleLimit = idleLimit;
        syncData.checkpoint = resetX;
        return syncData;
    }

    /**
     * Tutorial tips 1 and 2 are shown once each, only while idle or walking next to a wall or a
     * chest.
     */
    private void handleTutorialPrompts()
    {
        if(!GameView.getInstance().isTutorial())
            return;
        boolean btn2Found = GameView.getInstance().getHintFlag((byte)1);
        boolean shieldFound = GameView.getInstance().getHintFlag((byte)2);
        if(btn2Found && shieldFound)
            return;
        // Hints are only shown on the ground, and hint 1 wins when both a wall and a chest are in
        // front.
        if(getPlayState() != 1)
            return;
        switch(currentAction())
        {
        case 1:
        case 2:
        case 35:
            if(!btn2Found && hasItems(Stage.get().walls))
                GameView.getInstance().setHintMode((byte)1);
            else
            if(!shieldFound && hasItems(Stage.get().chests))
                GameView.getInstance().setHintMode((byte)2);
            return;

        default:
            return;
        }
    }

    /**
     * Shows menu hint 3 once, in the tutorial in mode 2, while falling in action 12.
     */
    private void handleMenuPrompt()
    {
        if(!GameView.getInstance().isTutorial())
            return;
        if(GameView.getInstance().getHintFlag((byte)3))
            return;
        if(playMode != 2)
            return;
        if(getPlayState() != 2)
            return;
        switch(currentAction())
        {
        case 12:
            GameView.getInstance().setHintMode((byte)3);
            return;

        default:
            return;
        }
    }

    /**
     * Returns true when it sets a hint. On touch screens, outside cutscenes, hint 9 comes first
     * while neither direction hint has been seen. Otherwise the hint for the facing side, 4 for
     * right and 5 for left, is shown until seen.
     */
    public boolean handleTutorialFlags()
    {
        if(!GameView.getInstance().isTutorial())
            return false;
        boolean down4Found = GameView.getInstance().getHintFlag((byte)4);
        boolean down5Found = GameView.getInstance().getHintFlag((byte)5);
        if(down4Found && down5Found)
            return false;
        if(getPlayState() != 1)
            return false;
        byte dir = getDirection();
        if(Screen.touch)
        {
            if(World.getInstance().isCutscene())
                return false;
            if(!down4Found && !down5Found)
            {
                GameView.getInstance().setHintMode((byte)9);
                return true;
            }
        }
        if(dir == 4)
        {
            if(!down4Found)
            {
                GameView.getInstance().setHintMode((byte)4);
                return true;
            }
        } else
        if(dir == 3 && !down5Found)
        {
            GameView.getInstance().setHintMode((byte)5);
            return true;
        }
        return false;
    }
}
