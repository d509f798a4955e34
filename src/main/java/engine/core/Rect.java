/*
 * Keeps a mutable rectangle plus its construction values, so callers can move or resize it and
 * restore it with reset(); edges work half-open.
 */
package engine.core;

import javax.microedition.lcdui.Graphics;

/** A rectangle: position and size, plus the rect given at construction for reset(). */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;
    private int startX;
    private int startY;
    private int startWidth;
    private int startHeight;

    /**
     * Leaves every field zero, so reset() yields an empty rect at the origin.
     */
    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = startX = x;
        this.y = startY = y;
        this.width = startWidth = width;
        this.height = startHeight = height;
    }

    /**
     * The copy's reset values are src's current values.
     */
    public Rect(Rect src) {
        this(src.x, src.y, src.width, src.height);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Halves by shift, rounding down for odd widths: x=10, width=5 gives 12.
     */
    public int centerX() {
        return x + (width >> 1);
    }

    public int centerY() {
        return y + (height >> 1);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Moves the rect so that its centre is (cx, cy). */
    public void centerOn(int cx, int cy) {
        x = cx - (width >> 1);
        y = cy - (height >> 1);
    }

    /** Back to the rect given at construction. */
    public void reset() {
        x = startX;
        y = startY;
        width = startWidth;
        height = startHeight;
    }

    /**
     * Returns this rect itself, not a copy; changes through it move the rect.
     */
    public Rect getBounds() {
        return this;
    }

    /**
     * Strict comparisons: rects that only share an edge, such as x=0 width=10 and x=10, do not
     * intersect.
     */
    public boolean intersects(Rect r) {
        return x < r.x + r.width && r.x < x + width && y < r.y + r.height && r.y < y + height;
    }

    public void fill(Graphics g) {
        g.fillRect(x, y, width, height);
    }
}
