package game;

import engine.core.KeyState;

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
    private static boolean booted;
    public final App app;
    public final GameView2 view;
    private final Graphics g;

    public Play() {
        boot();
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
            java.lang.reflect.Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            Common emulator = (Common) field.get(new Headless());
            List params = new ArrayList(Arrays.asList(new String[] {"--rms", "memory", "--resizableDevice", "240", "320"}));
            emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
        booted = true;
    }

    /** One frame of the frame thread: paint (which renders and updates), then the frame's key edges end. */
    public void frame() {
        view.paint(g);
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
        frame();
        view.keyReleased(keyCode);
        frame();
    }

    public void tapFire() {
        tap(view.getKeyCode(Canvas.FIRE));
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
