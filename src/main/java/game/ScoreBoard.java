/*
 * Holds the game-over totals and counts them up: reset adds the player's coin and score counters
 * to the given values and restarts a frame count, update raises that count to at most 20, and
 * paint draws each total scaled by frames/20.
 */
package game;

import engine.gfx.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * The game-over screen (GameView state 10): the player's coins and score, shown after a short
 * count-up.
 */
public class ScoreBoard {
    private static ScoreBoard instance;
    private int coins;
    private int score;
    private int frames;

    public static ScoreBoard getInstance() {
        if (instance == null) {
            instance = new ScoreBoard();
        }
        return instance;
    }

    // Shows the player's totals on top of the values given.
    public void reset(int coins, int score) {
        this.coins = coins + World.getInstance().player.coins.getValue();
        this.score = score + World.getInstance().player.score.getValue();
        this.frames = 0;
    }

    public void update() {
        // Capping at 20 makes the factor frames/20 end at 1, so the full totals stay shown.
        if (this.frames < 20) {
            ++this.frames;
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        int y = Screen.centerY - 40;
        g.setColor(16725116);
        g.drawString("\u6e38\u620f\u7ed3\u675f", Screen.centerX, y, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        int lineHeight = g.getFont().getHeight() + 4;
        // Integer count-up: with 150 coins at frame 5 this shows 150*5/20 = 37.
        g.drawString("\u91d1\u5e01 " + this.coins * this.frames / 20, Screen.centerX, y + lineHeight * 2, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u5206\u6570 " + this.score * this.frames / 20, Screen.centerX, y + lineHeight * 3, Graphics.TOP | Graphics.HCENTER);
    }
}
