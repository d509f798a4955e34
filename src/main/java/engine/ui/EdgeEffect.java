package engine.ui;

import engine.gfx.ColorRamp;

import javax.microedition.lcdui.Graphics;

/**
 * A band size pixels thick whose lines fade from the first colour (outer line) to the second;
 * flip turns the band round for the opposite edge.
 */
public class EdgeEffect {
    private int size;
    private int[] colors;

    /** The flag is always true and changes nothing. */
    public EdgeEffect(int size, boolean flag) {
        this.size = size;
        // One colour per line of the band.
        colors = new int[size];
    }

    public void setColors(int outer, int inner) {
        for (int i = 0; i < size; i++) {
            // Line i takes step i of size - 1; with size 4 the lines get steps 0/3, 1/3, 2/3 and
            // 3/3.
            colors[i] = ColorRamp.mix(outer, inner, i, size - 1);
        }
    }

    public int getSize() {
        return size;
    }

    public void paintHorizontal(Graphics g, int x, int y, int length, boolean flip) {
        for (int i = 0; i < size; i++) {
            // Reading the colours backwards puts the outer colour on the last line, for the
            // opposite edge.
            g.setColor(colors[flip ? size - 1 - i : i]);
            // drawLine ends are inclusive, hence length - 1.
            g.drawLine(x, y + i, x + length - 1, y + i);
        }
    }

    public void paintVertical(Graphics g, int x, int y, int length, boolean flip) {
        for (int i = 0; i < size; i++) {
            g.setColor(colors[flip ? size - 1 - i : i]);
            g.drawLine(x + i, y, x + i, y + length - 1);
        }
    }
}
