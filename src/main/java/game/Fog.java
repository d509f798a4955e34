package game;

import engine.gfx.Screen;

import javax.microedition.lcdui.Graphics;

/** The level's background: a vertical colour gradient painted behind the map. */
public class Fog {
    private static final int BAND = 4;
    private int height;
    private int topColor;
    private int bottomColor;

    public static Fog create(int height) {
        Fog fog = new Fog();
        fog.height = height;
        return fog;
    }

    public void setColors(int topColor, int bottomColor) {
        this.topColor = topColor;
        this.bottomColor = bottomColor;
    }

    public void paint(Graphics g) {
        int y0 = g.getClipY();
        // The colour changes every 4 rows. The last band can run up to 3 pixels past height. With
        // height 0 nothing is drawn, so blend never divides by zero.
        for (int y = 0; y < height; y += BAND) {
            g.setColor(blend(topColor, bottomColor, y, height));
            g.fillRect(0, y0 + y, Screen.width, BAND);
        }
    }

    /** The colour at step of steps between a and b, per channel. */
    private static int blend(int a, int b, int step, int steps) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int ca = (a >> shift) & 255;
            int cb = (b >> shift) & 255;
            // Only the low three bytes are mixed. For example, blend(0x000000, 0x0000FF, 2, 4)
            // gives 0x00007F.
            color |= (ca + (cb - ca) * step / steps) << shift;
        }
        return color;
    }
}
