package engine.gfx;

import engine.core.Input;
import engine.core.KeyState;
import engine.input.Keys;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas the game draws on, and its frame thread. Each frame repaints (paint
 * calls render, which runs the game logic itself), then drops the frame's key edges and waits for
 * the rest of Input.frameMillis. Key and pointer events go into the one key state.
 */
public abstract class GameCanvas extends Canvas implements Runnable {
    /**
     * Both point into the one KeyState that Input uses.
     */
    public static final KeyState keys = KeyState.instance;
    public static final KeyState.Pointer pointer = KeyState.instance.pointer;

    /** An event waiting for the game; the game only clears it. */
    public Object pendingEvent;
    private Thread thread;

    protected GameCanvas() {
        // Full screen comes first, so getWidth and getHeight below give the full canvas.
        setFullScreenMode(true);
        Screen.setSize(getWidth(), getHeight());
        Screen.touch = hasPointerEvents();
    }

    protected abstract void updateFrame();

    protected abstract void render(Graphics g);

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /** Starts the frame thread. */
    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void run() {
        while (thread != null) {
            long begin = System.currentTimeMillis();
            repaint();
            // Blocks until paint has run, so beginFrame always comes before the endFrame below.
            serviceRepaints();
            // Drops the edges this frame saw; those that came in during paint stay for the next
            // frame.
            KeyState.instance.endFrame();
            // With frameMillis 66, a frame taking 50 ms sleeps 16 ms; a frame over 66 ms still
            // sleeps 1 ms, since Thread.sleep throws on a negative wait.
            long wait = Input.frameMillis - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the frame thread for good.
                return;
            }
        }
    }

    public void paint(Graphics g) {
        // Every key edge present now is seen by this frame.
        KeyState.instance.beginFrame();
        render(g);
    }

    public void keyPressed(int keyCode) {
        // Unused keys give 0, which press and release leave without effect.
        KeyState.instance.press(toKeys(keyCode));
    }

    public void keyReleased(int keyCode) {
        KeyState.instance.release(toKeys(keyCode));
    }

    public void pointerPressed(int x, int y) {
        pointer.press(x, y);
    }

    /** The Keys bits of a device key code; 0 for keys the game does not use. */
    private long toKeys(int keyCode) {
        // Number keys are matched first, so 2, 4, 5, 6 and 8 steer and fire whatever getGameAction
        // would say for them.
        switch (keyCode) {
        case -6:
            return Keys.SOFT_LEFT;
        case -7:
            return Keys.SOFT_RIGHT;
        case KEY_NUM0:
            return Keys.NUM0;
        case KEY_NUM1:
            return Keys.NUM1;
        case KEY_NUM2:
            return Keys.UP;
        case KEY_NUM3:
            return Keys.NUM3;
        case KEY_NUM4:
            return Keys.LEFT;
        case KEY_NUM5:
            return Keys.FIRE;
        case KEY_NUM6:
            return Keys.RIGHT;
        case KEY_NUM7:
            return Keys.NUM7;
        case KEY_NUM8:
            return Keys.DOWN;
        case KEY_NUM9:
            return Keys.NUM9;
        case KEY_STAR:
            return Keys.STAR;
        case KEY_POUND:
            return Keys.POUND;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            // Not a key code of this device.
            return 0;
        }
        switch (action) {
        case UP:
            return Keys.UP;
        case DOWN:
            return Keys.DOWN;
        case LEFT:
            return Keys.LEFT;
        case RIGHT:
            return Keys.RIGHT;
        case FIRE:
            return Keys.FIRE;
        }
        // Any other game action maps to no key.
        return 0;
    }
}
