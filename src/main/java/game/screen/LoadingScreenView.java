/*
 * Tracks a percentage that start resets to 0 and each update raises by step, clamped at 100. paint
 * draws it as a 2-pixel bar, 120 pixels wide, 52 pixels above the screen bottom.
 */
package game.screen;

import engine.gfx.Draw;
import engine.gfx.Screen;

import javax.microedition.lcdui.Graphics;

/**
 * A plain progress screen that fills in the given number of steps per frame up to 100.
 */
public class LoadingScreenView {

    private int step;
    private int progress;

    public LoadingScreenView(int step) {
        this.step = step;
    }

    public void start() {
        progress = 0;
    }

    public void update() {
        progress += step;
        // Clamping keeps the bar inside its width; with step 30 the values run 30, 60, 90, then
        // 120 becomes 100.
        if (progress > 100) {
            progress = 100;
        }
    }

    public boolean isDone() {
        return progress >= 100;
    }

    public void paint(Graphics graphics) {
        Draw.clear(graphics);
        int width = 120;
        int x = (Screen.width - width) / 2;
        int y = Screen.height - 52;
        graphics.setColor(11305563);
        graphics.fillRect(x, y, width, 2);
        graphics.setColor(14996656);
        // At progress 45 the fill is 120 * 45 / 100 = 54 pixels; multiplying before dividing keeps
        // integer division from dropping the fraction early.
        graphics.fillRect(x, y, width * progress / 100, 2);
    }
}
