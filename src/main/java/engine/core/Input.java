package engine.core;

/** Static handles on the one key state, the key-click feedback and the frame time. */
public class Input {
    /**
     * All three are the same object, so reading or clearing keys through any of them affects the
     * others.
     */
    public static final KeyState keys = KeyState.instance;
    public static final KeyState current = KeyState.instance;
    public static final KeyState instance = KeyState.instance;
    public static final Feedback feedback = new Feedback();
    /** Milliseconds per game frame. */
    public static int frameMillis = 66;

    /** The click given when a key confirms something. */
    public static class Feedback {
        public void trigger() {
            // Phones without a key click do nothing here.
        }
    }
}
