package engine.gfx;

import engine.core.Utils;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** An image cut into equal frames, numbered row by row. */
public class FrameStrip {
    private final Image image;
    private final int columns;
    private final int frameWidth;
    private final int frameHeight;

    private FrameStrip(Image image, int columns, int frameWidth, int frameHeight) {
        this.image = image;
        this.columns = columns;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    /** Cuts the image into cols x rows frames. */
    public static FrameStrip create(Image image, int cols, int rows) {
        // Sizes round down: a 100-pixel-wide image in 3 columns gives 33-pixel frames, and the
        // last pixel column is never drawn.
        return new FrameStrip(image, cols, image.getWidth() / cols, image.getHeight() / rows);
    }

    /** Cuts the image into frames of the given size. */
    public static FrameStrip cells(Image image, int cellWidth, int cellHeight) {
        // Only whole cells count: a 100-pixel-wide image with 30-pixel cells has 3 columns.
        return new FrameStrip(image, image.getWidth() / cellWidth, cellWidth, cellHeight);
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    /** Frames per row. */
    public int getColumns() {
        return columns;
    }

    public void drawFrame(Graphics g, int col, int row, int x, int y, int anchor) {
        // Transform 0 draws the frame unchanged; the anchor applies to the frame's own size.
        g.drawRegion(image, col * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y, anchor);
    }

    /** Draws digits (frame numbers) left to right, each with the anchor, gap pixels apart. */
    public void drawDigits(Graphics g, int[] digits, int x, int y, int gap, int anchor) {
        for (int i = 0; i < digits.length; i++) {
            // Digit d is frame d, row by row: with 4 columns, 6 is column 2 of row 1. Digits sit
            // frameWidth + gap apart.
            drawFrame(g, digits[i] % columns, digits[i] / columns, x + i * (frameWidth + gap), y, anchor);
        }
    }

    public void drawNumber(Graphics g, int value, int x, int y, int gap, int anchor) {
        drawDigits(g, Utils.toDigits(value), x, y, gap, anchor);
    }
}
