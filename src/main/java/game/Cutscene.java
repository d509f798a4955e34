package game;

import engine.gfx.Draw;

import javax.microedition.lcdui.Graphics;

/**
 * The cut scene player. No cut scene data is shipped, so a started scene ends at once and hands
 * over to loading (GameView2 state 4).
 */
public class Cutscene {

    private static Cutscene instance;

    private boolean running;
    private boolean thenLoad;

    public static Cutscene getInstance() {
        if (instance == null) {
            instance = new Cutscene();
        }
        return instance;
    }

    public void load() {
    }

    public void init() {
        running = false;
    }

    public void release() {
        running = false;
    }

    /**
     * Starts scene id; with thenLoad the game goes on to loading when it ends.
     */
    public void start(int id, boolean thenLoad) {
        running = true;
        this.thenLoad = thenLoad;
    }

    /**
     * A started scene stops on the first update after start(), so loading begins one update later.
     */
    public void update() {
        if (running) {
            running = false;
            // Without thenLoad the scene just ends and the game stays in its current state.
            if (thenLoad) {
                GameView2.getInstance().changeState((byte)4);
            }
        }
    }

    public void paint(Graphics graphics) {
        Draw.clear(graphics);
    }
}
