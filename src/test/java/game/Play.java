package game;

import engine.core.KeyState;
import game.scene.PlayScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: the game as App starts it, in a headless MicroEmulator 240x320 phone with memory
 * record stores, driven frame by frame the way GameCanvas's frame thread drives it.
 */
public class Play {
    /**
     * The emulator and the memory record stores are set up once per JVM. Every later Play,
     * including a restart, uses the same phone and so sees the records saved before.
     */
    private static boolean booted;
    public final App app;
    public final GameView2 view;
    private final Graphics g;

    public Play() {
        boot();
        // An offscreen image the size of the device, so paint draws as it would on the phone.
        g = Image.createImage(240, 320).getGraphics();
        app = new App();
        view = new GameView2();
        view.onStart();
    }

    /** A fresh game on the same phone, as after closing and starting the MIDlet again. */
    public Play restart() {
        return new Play();
    }

    private static void boot() {
        if (booted) {
            return;
        }
        try {
            // Headless keeps its Common in a private field, so reflection sets the device up
            // without a window.
            java.lang.reflect.Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            // With "--rms memory" the record stores live only in this JVM. They outlast a restart
            // but not the test run.
            List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"}));
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The game's MIDlet and record store calls look up a MIDletContext on the current thread.
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        booted = true;
    }

    /** One frame of the frame thread: paint (which renders and updates), then the frame's key edges end. */
    public void frame() {
        view.paint(g);
        // Key edges end only after the paint, so the frame that paints is the one that sees a
        // press.
        KeyState.instance.endFrame();
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** A key pressed for one frame and let go, as a player taps it. */
    public void tap(int keyCode) {
        view.keyPressed(keyCode);
        // A frame between the press and the release lets the game see the key down for exactly one
        // frame.
        frame();
        view.keyReleased(keyCode);
        frame();
    }

    public void tapFire() {
        tap(view.getKeyCode(Canvas.FIRE));
    }

    /** From the title, sound on (the splash and logo run on the clock), to the main menu. */
    public void toMainMenu() {
        // The splash and logo run on the wall clock, not on frames, so the bound is a high tap
        // count rather than a frame count.
        for (int i = 0; i < 200000 && view.getState() == 32; i++) {
            tap(-6);
        }
        until(5, 200);
    }

    /** From the title (sound on) through the main menu's New game into play on level 1_3. */
    public void newGame() {
        toMainMenu();
        tap(-6);
        until(8, 200);
        // Hints (state 9) need their own keys. Notices and loading screens go on with FIRE.
        for (int i = 0; i < 300 && !GameView.getInstance().isBattleActive(); i++) {
            if (GameView.getInstance().getState() == 9) {
                answerHint();
            } else {
                tapFire();
            }
        }
    }

    /**
     * A hint (GameView state 9) answered as it asks: FIRE (1-3), 1 (4), 3 (5), 7 (6), 9 (7),
     * 0 (8), which opens the task page, closed then with BACK, or the dodge button (9).
     */
    public void answerHint() {
        // A hint ignores keys it does not ask for, so trying these in order answers any keypad
        // hint. The loop stops at the first key that leaves state 9.
        int[] keys = {view.getKeyCode(Canvas.FIRE), Canvas.KEY_NUM1, Canvas.KEY_NUM3, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM0};
        GameView game = GameView.getInstance();
        for (int i = 0; i < keys.length && game.getState() == 9; i++) {
            tap(keys[i]);
        }
        if (game.getState() == 9) {
            int[] rect = PointerZones.areas[2];         // the touch dodge hint (9) is answered on its button
            // The rect is x, y, width, height, and the press goes to its centre: {10, 20, 40, 30}
            // gives (30, 35).
            view.pointerPressed(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
            frame();
        }
        for (int i = 0; i < 100 && game.getState() == 18; i++) {
            frame();                                    // the charged attack that the kick hint starts
        }
        // State 22 is the task page, which only BACK closes.
        if (game.getState() == 22) {
            frames(20);
            tap(-7);
            frames(20);
        }
    }

    /** Walks right, closing a dialog, until a hint shows; the player's x then. */
    public int walkToHint() {
        GameView game = GameView.getInstance();
        int right = view.getKeyCode(Canvas.RIGHT);
        view.keyPressed(right);
        for (int i = 0; i < 600 && game.getState() != 9; i++) {
            frame();
            if (game.levelMapView.isActive()) {
                // The arrow is let go before the soft key and pressed again after 8 frames, so the
                // release and the new press do not count as a double tap.
                view.keyReleased(right);
                tap(-6);
                frames(8);
                view.keyPressed(right);
            }
        }
        view.keyReleased(right);
        if (game.getState() != 9) {
            throw new AssertionError("no hint up to x " + World.getInstance().player.getX());
        }
        return World.getInstance().player.getX();
    }

    /**
     * Walks the player to x as a player does: the arrow held, a hint answered, a dialog closed
     * with the left soft key, a wall in the way struck with FIRE. Fails after max frames.
     */
    public void walkTo(int x, int max) {
        PlayScreen player = World.getInstance().player;
        // dir is +1 or -1, so (x - playerX) * dir > 0 means "not there yet" for either direction.
        int dir = player.getX() < x ? 1 : -1;
        int key = view.getKeyCode(dir > 0 ? Canvas.RIGHT : Canvas.LEFT);
        int last = -1;
        int still = 0;
        for (int i = 0; i < max && (x - player.getX()) * dir > 0; i++) {
            // still counts frames without movement. More than 3 means a wall is in the way.
            still = player.getX() == last ? still + 1 : 0;
            last = player.getX();
            if (GameView.getInstance().getState() == 9) {
                view.keyReleased(key);
                answerHint();
                frames(8);
            } else if (!GameView.getInstance().isBattleActive()) {
                view.keyReleased(key);
                tap(-6);
                frames(8);                      // pressing the arrow again at once is a double tap (a dash)
            } else if (still > 3) {
                view.keyReleased(key);
                tapFire();
                frames(8);
            }
            view.keyPressed(key);
            frame();
        }
        view.keyReleased(key);
        frame();
        if ((x - player.getX()) * dir > 0) {
            throw new AssertionError("walking to " + x + ", stopped at " + player.getX());
        }
    }

    /** From play on 1_3: the lever pulled, through the gate and the door into play on 2_1. */
    public void throughTheDoor() {
        int down = view.getKeyCode(Canvas.DOWN);
        // x 440 is at the lever, and 916 is at the door past the gate. DOWN acts on each.
        walkTo(440, 600);
        tap(down);
        walkTo(916, 900);
        tap(down);
        for (int i = 0; i < 400 && !(GameView.getInstance().stageIndex == 2 && GameView.getInstance().isBattleActive()); i++) {
            tapFire();                          // the notice and the loading screen wait for a key
        }
    }

    /** OK (DOWN) next to an NPC; its greeting is closed with the left soft key and its action opens. */
    public void talk() {
        tap(view.getKeyCode(Canvas.DOWN));
        for (int i = 0; i < 10 && LevelController.getInstance().getState() == 1; i++) {
            tap(-6);
        }
        frames(20);                             // the shop slides in
    }

    /** A key held for n frames, then let go. */
    public void hold(int keyCode, int n) {
        view.keyPressed(keyCode);
        frames(n);
        view.keyReleased(keyCode);
    }

    /** Runs frames until the GameView2 state is the one given; fails after max frames. */
    public void until(int state, int max) {
        for (int i = 0; i < max; i++) {
            if (view.getState() == state) {
                return;
            }
            frame();
        }
        throw new AssertionError("state " + state + " not reached, still " + view.getState());
    }
}
