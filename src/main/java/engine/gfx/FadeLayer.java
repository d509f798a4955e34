package engine.gfx;

import javax.microedition.lcdui.Graphics;

/** A black layer over the screen whose alpha (0..255) is set frame by frame. */
public class FadeLayer {
    private int alpha;

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void draw(Graphics g, int x, int y, int anchor) {
        // x, y and anchor are not used. Alpha over 255 is capped, since Draw.argb would wrap 256
        // to transparent.
        Draw.fillAlphaRect(g, 0, 0, Screen.width, Screen.height, Draw.argb(alpha > 255 ? 255 : alpha, 0));
    }
}
