package game.shop;

import engine.gfx.FrameStrip;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A number drawn with an image font after an icon (money, experience, the amount to buy).
 */
public class NumberField
{
    private int digits;
    private int charWidth;
    private int iconWidth;
    private int lineHeight;
    private int value;
    private int width;

    /**
     * The four layout ints and two flags after lineHeight are kept by the callers' signature only.
     */
    public NumberField(int digits, int charWidth, int iconWidth, int lineHeight, int a, int b, int c, int d,
            boolean e, boolean f)
    {
        this.digits = digits;
        this.charWidth = charWidth;
        this.iconWidth = iconWidth;
        this.lineHeight = lineHeight;
    }

    public void select(int value, int index)
    {
        // The index is ignored. Only the value is kept.
        this.value = value;
    }

    /**
     * Measures the number, at most digits characters wide, after the icon.
     */
    public void prepare()
    {
        // The length is counted in decimal characters, with a minus sign counting as one.
        int length = Integer.toString(value).length();
        // For example, 12345 with digits 4 gives a width of iconWidth + 4 * charWidth.
        if(length > digits)
            length = digits;
        width = iconWidth + length * charWidth;
    }

    public void paintLabels(Graphics g, FrameStrip font, int x, int y)
    {
        // The number starts right after the icon, and the icon's own space is left to paintImage.
        font.drawNumber(g, value, x + iconWidth, y, 1, Graphics.TOP | Graphics.LEFT);
    }

    public void paintImage(Graphics g, Image image, int left, int top, int dx, int dy, int anchor)
    {
        g.drawImage(image, left + dx, top + dy, anchor);
    }

    public int getWidth()
    {
        // This holds the width from the last prepare(). After select() it is stale until prepare()
        // runs again.
        return width;
    }

    public int getHeight()
    {
        return lineHeight;
    }
}
