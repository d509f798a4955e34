package engine.gfx;

import engine.core.Rect;
import engine.core.Utils;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Static drawing helpers: screen fills, a one-level clip stack, fonts, outlined text, alpha. */
public class Draw {
    public static Font defaultFont = Font.getDefaultFont();
    /** The current font, set by useFont (GameView2 sets the default one at start); null before. */
    private static Font font;
    /** Metrics of the current font. */
    public static int lineHeight;
    public static int fontHeight;
    public static int charWidth;
    public static int ascent;
    /** The height of the text drawn by drawText. */
    public static int textSize;
    private static int textColor = 0xFFFFFF;
    private static int backColor = 0;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    public static void useFont(Font f) {
        font = f;
        fontHeight = f.getHeight();
        lineHeight = fontHeight;
        textSize = fontHeight;
        // Measured on a full-width CJK character, so widths sized by it fit such text.
        charWidth = f.charWidth('\u4e2d');
        ascent = f.getBaselinePosition();
    }

    public static Font getFont() {
        return font;
    }

    /** Size code 0 is the plain font, any other code the bold one. */
    public static void setTextSize(int code) {
        // Only the style changes; face and size stay those of the default font.
        int style = code == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD;
        useFont(Font.getFont(defaultFont.getFace(), style, defaultFont.getSize()));
    }

    public static void setTextColor(int color) {
        textColor = color;
    }

    public static void setBackColor(int color) {
        backColor = color;
    }

    /** Fills the screen black. */
    public static void clear(Graphics g) {
        fillScreen(g, 0);
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        // Covers the whole canvas only once GameCanvas has set the Screen size.
        g.fillRect(0, 0, Screen.width, Screen.height);
    }

    /**
     * One slot only: a second saveClip before restoreClip overwrites the first, so calls must not
     * nest.
     */
    public static void saveClip(Graphics g) {
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
    }

    public static void restoreClip(Graphics g) {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static void clipTo(Graphics g, Rect r) {
        g.setClip(r.x, r.y, r.width, r.height);
    }

    /** Text in textColor with a one-pixel outline in edgeColor. */
    public static void drawShadowText(Graphics g, String s, int x, int y, int textColor, int edgeColor, int anchor) {
        // Uses the Draw font, not the one set on g, and leaves g with this font and textColor.
        g.setFont(font);
        g.setColor(edgeColor);
        // Four offset copies make the outline, then the text is drawn over them: five drawString
        // calls per string.
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /** Text in the colours set by setTextColor and setBackColor. */
    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        // White text on a black edge until the colours are set.
        drawShadowText(g, s, x, y, textColor, backColor, anchor);
    }

    /** A rect filled with a colour that has alpha (0xAARRGGBB), cut to the clip. */
    public static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
        // MicroEmulator's drawRGB throws for pixels outside the surface, so only the part inside
        // the clip is drawn (panels slide in from off screen).
        int right = Math.min(x + w, g.getClipX() + g.getClipWidth());
        int bottom = Math.min(y + h, g.getClipY() + g.getClipHeight());
        x = Math.max(x, g.getClipX());
        y = Math.max(y, g.getClipY());
        w = right - x;
        h = bottom - y;
        // No part of the rect lies inside the clip, or the size was zero or negative.
        if (w <= 0 || h <= 0) {
            return;
        }
        // One row is built and drawn h times, so memory is w ints rather than w * h.
        int[] row = new int[w];
        Utils.fill(row, argb);
        // Drawn as an image: MicroEmulator's drawRGB on an offscreen image replaces the pixels
        // instead of blending them, which made every shade opaque.
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** A percentage 0..100 as an alpha 0..255. */
    public static int alpha(int percent) {
        // alpha(50) = 127 and alpha(100) = 255; the division rounds down.
        return percent * 255 / 100;
    }

    public static int argb(int alpha, int rgb) {
        // Only the low 8 bits of alpha survive the shift: 256 gives alpha 0. The top byte of rgb
        // is dropped.
        return (alpha << 24) | (rgb & 0xFFFFFF);
    }
}
