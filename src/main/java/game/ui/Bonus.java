package game.ui;

/**
 * Coins and score given to the player at the start of each level.
 */
public class Bonus {
    private static Bonus instance;
    public int coins;
    public int score;

    public static Bonus get() {
        // A single instance is created on first use. Coins and score start at 0.
        if (instance == null) {
            instance = new Bonus();
        }
        return instance;
    }
}
