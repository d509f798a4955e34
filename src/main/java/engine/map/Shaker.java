package engine.map;

import engine.core.Rect;

/**
 * A screen shake: for getDuration() frames after start, the offsets swing between +strength and
 * -strength. The Camera calls update once a frame and adds the offsets to the view.
 */
public class Shaker {
    private static final int DURATION = 10;
    private int strength;
    private int framesLeft;
    private int offsetX;
    private int offsetY;

    public static int getDuration() {
        return DURATION;
    }

    /** The view is not kept: the Camera adds the offsets to it. */
    public void setView(Rect view) {
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void start() {
        framesLeft = DURATION;
    }

    public void stop() {
        framesLeft = 0;
        offsetX = 0;
        offsetY = 0;
    }

    public void update() {
        if (framesLeft > 0) {
            framesLeft--;
            // framesLeft runs 9 down to 0, so the sign alternates. With strength 3 the first
            // update (9 left) gives -3, the next +3, and so on.
            int swing = (framesLeft & 1) == 0 ? strength : -strength;
            offsetX = swing;
            // Y swings opposite to x, so the shake is diagonal.
            offsetY = -swing;
            // On the last frame the offsets are zeroed at once, so the view ends where it began.
            if (framesLeft == 0) {
                stop();
            }
        }
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
