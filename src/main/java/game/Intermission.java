package game;

/**
 * The short pause of play state 2: play goes back to state 1 once it is over.
 */
public class Intermission {
    private static final int FRAMES = 30;
    private static Intermission instance;
    private int frames;

    public static Intermission getInstance() {
        if (instance == null) {
            instance = new Intermission();
        }
        return instance;
    }

    public void reset() {
        this.frames = 0;
    }

    // Called once a frame while the pause lasts.
    public boolean isFinished() {
        // This counts calls. At one call per frame the pause lasts 30 frames, and reset() starts
        // the count again.
        ++this.frames;
        return this.frames >= FRAMES;
    }
}
