package game;

/**
 * The menus' small front to the game's two sound players (GameView's music and effect players).
 */
public class SoundPlayer {

    private static SoundPlayer instance;

    public static SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * Feedback when the switch row is turned on: a short buzz of the given length in ms.
     */
    public void play(int duration) {
        Vibrator.getInstance().vibrate(duration);
    }

    /**
     * At exit both players end.
     */
    public void release() {
        // Ends both the music and the effect player, not only the menus' use of them.
        GameView.closeSound();
    }
}
