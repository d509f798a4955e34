package game.display.transition;

import javax.microedition.lcdui.Graphics;

/**
 * The screen wipe of GameView state 16: two black bars that open from the middle of the area
 * towards its top and bottom, or close over it.
 */
public class Transition {
    private static final int STEPS = 10;
    private int x;
    private int y;
    private int width;
    private int height;
    // How much of the area is covered, 0 (open) to STEPS (closed).
    private int covered;
    private boolean done;

    /**
     * Starts open with done false. Call startOpen or startClose before the first update.
     */
    public Transition(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void startOpen() {
        this.covered = STEPS;
        this.done = false;
    }

    public void startClose() {
        this.covered = 0;
        this.done = false;
    }

    /**
     * Call once per frame after startOpen: covered falls 10 to 0, so isDone turns true on the
     * tenth call.
     */
    public void updateOpen() {
        if (this.covered > 0) {
            --this.covered;
        }
        this.done = this.covered == 0;
    }

    /**
     * The mirror of updateOpen: after startClose, isDone is true on the tenth call.
     */
    public void updateClose() {
        if (this.covered < STEPS) {
            ++this.covered;
        }
        this.done = this.covered == STEPS;
    }

    public boolean isDone() {
        return this.done;
    }

    public void paint(Graphics g) {
        // Each bar covers half of the area when closed.
        int bar = (this.height / 2 + 1) * this.covered / STEPS;
        g.setColor(0);
        g.fillRect(this.x, this.y, this.width, bar);
        g.fillRect(this.x, this.y + this.height - bar, this.width, bar);
    }
}
