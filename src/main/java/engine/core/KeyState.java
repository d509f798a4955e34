package engine.core;

/**
 * The one key state of the game (Input.keys/current/instance, GameCanvas.keys and Settings.store
 * all point here). It keeps the held keys and this frame's pressed, released and double-tapped
 * edges as long bit masks (engine.input.Keys), and the pointer tap. The frame loop calls
 * beginFrame() when a frame starts drawing and endFrame() after it.
 */
public class KeyState {
    /**
     * The single key state; Pointer.press locks on this object, so key and pointer edges share one
     * lock.
     */
    public static final KeyState instance = new KeyState();

    /** A second press of a key within this many frames is a double tap. */
    private static final int DOUBLE_TAP_FRAMES = 8;

    private long held;
    private long pressed;
    private long released;
    private long doubled;
    /** Edges that came in after the current frame began drawing; they stay for the next frame. */
    private long latePressed;
    private long lateReleased;
    private long lateDoubled;
    /** Keys pressed since the current frame began drawing: no frame has seen them held yet. */
    private long unseen;
    /** Releases of unseen keys, held back until a frame has seen the key held (a quick tap). */
    private long heldBack;
    private boolean frameBegun;
    private int frame;
    private final int[] lastPress = new int[64];
    /** The pointer (touch) state; its tap is an edge like a key press. */
    public final Pointer pointer = new Pointer();

    private KeyState() {
        for (int i = 0; i < 64; i++) {
            // Starts far enough back that no first press is a double tap: 0 - (-9) = 9 frames,
            // over the limit of 8.
            lastPress[i] = -DOUBLE_TAP_FRAMES - 1;
        }
    }

    /** A key went down. */
    public synchronized void press(long bits) {
        for (int i = 0; i < 64; i++) {
            long bit = 1L << i;
            if ((bits & bit) != 0) {
                // Only a fresh press counts, not a repeat while held; a press at frame 10 after
                // one at frame 2 is doubled, after frame 1 it is not.
                if ((held & bit) == 0 && frame - lastPress[i] <= DOUBLE_TAP_FRAMES) {
                    doubled |= bit;
                    // The late copy lets the edge reach the next frame if it came after
                    // beginFrame.
                    lateDoubled |= bit;
                }
                lastPress[i] = frame;
            }
        }
        held |= bits;
        pressed |= bits;
        latePressed |= bits;
        unseen |= bits;
        // A new press of a key cancels its held-back release.
        heldBack &= ~bits;
    }

    /** A key went up. A key let go before any frame saw it held stays held until one has. */
    public synchronized void release(long bits) {
        // A release of a key no frame has seen held is parked in heldBack; only the other keys
        // stop being held and get a released edge now.
        heldBack |= bits & unseen;
        bits &= ~unseen;
        held &= ~bits;
        released |= bits;
        lateReleased |= bits;
    }

    /** The frame starts drawing: every edge now present is seen by this frame. */
    public synchronized void beginFrame() {
        frameBegun = true;
        // From here on, new edges set both the current and the late masks, and only the late ones
        // outlive endFrame.
        unseen = 0;
        pointer.lateTap = false;
        latePressed = 0;
        lateReleased = 0;
        lateDoubled = 0;
    }

    /**
     * Drops this frame's edges. Edges that came in after the frame began drawing are kept for the
     * next frame, so no press is lost between frames.
     */
    public synchronized void endFrame() {
        pointer.tapped = frameBegun && pointer.lateTap;
        pointer.lateTap = false;
        // If no frame began drawing since the last endFrame, every edge is dropped, late ones too.
        if (frameBegun) {
            pressed = latePressed;
            released = lateReleased;
            doubled = lateDoubled;
        } else {
            pressed = 0;
            released = 0;
            doubled = 0;
        }
        latePressed = 0;
        lateReleased = 0;
        lateDoubled = 0;
        frameBegun = false;
        frame++;
        // Held-back releases of keys a frame has now seen held take effect: the key stops being
        // held and gets a released edge for the next frame.
        long seen = heldBack & ~unseen;
        heldBack &= ~seen;
        held &= ~seen;
        released |= seen;
    }

    public boolean isPressed(long mask) {
        return (pressed & mask) != 0;
    }

    public boolean isHeld(long mask) {
        return (held & mask) != 0;
    }

    public boolean isReleased(long mask) {
        return (released & mask) != 0;
    }

    public boolean isDoubleTapped(long mask) {
        return (doubled & mask) != 0;
    }

    public boolean anyPressed() {
        return pressed != 0;
    }

    /** Forgets all keys. */
    public synchronized void clear() {
        // -1L has all 64 bits set.
        clear(-1L);
    }

    /** Forgets the keys in mask. */
    public synchronized void clear(long mask) {
        held &= ~mask;
        heldBack &= ~mask;
        pressed &= ~mask;
        released &= ~mask;
        doubled &= ~mask;
        latePressed &= ~mask;
        lateReleased &= ~mask;
        lateDoubled &= ~mask;
    }

    /** Where the pointer last went down, and whether that tap belongs to this frame. */
    public static class Pointer {
        private boolean tapped;
        private boolean lateTap;
        private int x;
        private int y;

        /** The pointer went down at (x, y). */
        public void press(int x, int y) {
            // Locked so a tap cannot fall between endFrame's read and reset of lateTap.
            synchronized (KeyState.instance) {
                this.x = x;
                this.y = y;
                tapped = true;
                lateTap = true;
            }
        }

        /** A tap this frame. */
        public boolean isPressed() {
            return tapped;
        }

        /** The last tap point lies inside the rect. */
        public boolean hitTest(int rx, int ry, int w, int h) {
            // Half-open: a point at x == rx + w is outside.
            return x >= rx && x < rx + w && y >= ry && y < ry + h;
        }
    }
}
