package engine.gfx;

import javax.microedition.lcdui.Graphics;

/** A table of colours, drawn as horizontal one-pixel lines, one per entry. */
public class ColorRamp {
    private final int[] values;

    public ColorRamp(int size, boolean flag) {
        values = new int[size];
    }

    public void set(int i, int value) {
        values[i] = value;
    }

    /** Entries from..to run linearly from v0 to v1, channel by channel. */
    public void fill(int from, int to, int v0, int v1) {
        // from == to sets that one entry to v0; entries outside from..to keep their values.
        int steps = to - from;
        for (int i = from; i <= to; i++) {
            int k = i - from;
            // fill(0, 4, 0, 0xFF) gives blue 0, 63, 127, 191, 255.
            values[i] = steps == 0 ? v0 : mix(v0, v1, k, steps);
        }
    }

    /** a and b mixed k/n of the way, channel by channel. */
    public static int mix(int a, int b, int k, int n) {
        int result = 0;
        // All four bytes are mixed, the top one included.
        for (int shift = 0; shift < 32; shift += 8) {
            int ca = (a >> shift) & 255;
            int cb = (b >> shift) & 255;
            // Division truncates toward zero, so a falling channel rounds up: 200 to 100 at k/n =
            // 1/3 gives 200 + (-100)/3 = 167.
            result |= (ca + (cb - ca) * k / n) << shift;
        }
        return result;
    }

    public int getHeight() {
        return values.length;
    }

    /** Draws the lines from y down, width pixels long; flipped draws the table upside down. */
    public void draw(Graphics g, int x, int y, int width, boolean flipped) {
        for (int i = 0; i < values.length; i++) {
            g.setColor(values[flipped ? values.length - 1 - i : i]);
            g.fillRect(x, y + i, width, 1);
        }
    }
}
