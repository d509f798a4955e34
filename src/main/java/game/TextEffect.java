package game;

import engine.gfx.FrameStrip;
import engine.ui.Fixed;
import game.scene.Entity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A rising number with its icon, in world pixels. It lives in three phases, one for each digit
 * strip (/r10 e20_3, e20_2, e20_1), rising more slowly in each; a fading one blinks in the phases
 * whose alpha is below 255.
 */
public class TextEffect {
    private static FrameStrip[] panels;
    private static Image icon;
    private static long[] speeds;
    private static long baseSpeed;
    private static int lifetime;
    private static short[] alphas;
    private int x;
    // Fixed point, like the speeds.
    private long y;
    private int value;
    private boolean isFade;
    private int age;

    public static void setPanels(FrameStrip[] strips) {
        panels = strips;
    }

    public static void setIcon(Image image) {
        icon = image;
    }

    public static void setSpeeds(long[] values) {
        speeds = values;
    }

    public static void setBaseSpeed(long value) {
        baseSpeed = value;
    }

    public static void setLifetime(int frames) {
        lifetime = frames;
    }

    public static void setAlphas(short[] values) {
        alphas = values;
    }

    public static void release() {
        panels = null;
        icon = null;
    }

    public TextEffect(int x, int y, int value, boolean isFade) {
        this.x = x;
        // Kept shifted by Fixed.SHIFT so that rises smaller than a pixel per frame still add up.
        this.y = (long) y << Fixed.SHIFT;
        this.value = value;
        this.isFade = isFade;
    }

    private int phase() {
        // Gives 0 to 2 while age < lifetime, e.g. lifetime 30 and age 10 give phase 1. At age ==
        // lifetime it gives 3, past the three strips, so update and paint must stop once isDone.
        // lifetime must not be 0.
        return this.age * 3 / lifetime;
    }

    public void update() {
        // The rise is a fifth of the phase speed plus a fifth of the base speed.
        this.y -= (speeds[this.phase()] + baseSpeed) / 5;
        ++this.age;
    }

    public boolean isDone() {
        return this.age >= lifetime;
    }

    public void paint(Graphics g) {
        int phase = this.phase();
        // Fading effects skip odd frames only in phases whose alpha is below 255.
        if (this.isFade && alphas[phase] < 255 && (this.age & 1) == 1) {
            return;
        }
        int sx = this.x - Entity.map.getScrollX();
        int sy = (int) (this.y >> Fixed.SHIFT) - Entity.map.getScrollY();
        // The icon ends at sx and the number starts there, so the two sit either side of x.
        g.drawImage(icon, sx, sy, Graphics.VCENTER | Graphics.RIGHT);
        panels[phase].drawNumber(g, this.value, sx, sy, 0, Graphics.VCENTER | Graphics.LEFT);
    }
}
