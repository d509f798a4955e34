package engine.ui;

import engine.core.Rect;
import engine.gfx.Sprite;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws a TextBlock in its colours and style (0 shadowed, 1 outlined, others plain). A typewriter
 * renderer reveals one more character on each draw; nobody calls an update on it.
 */
public class TextRenderer {
    private int color;
    private int shadowColor;
    private int outlineColor;
    private int style;
    private TextBlock content;
    private int contentWidth;
    protected boolean typewriter;
    private int shown;

    public void setColor(int color) {
        this.color = color;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /** The markers are not kept: the renderer that receives them is never drawn. */
    public void setMarkers(byte[] markers) {
    }

    /** A new content starts unrevealed and unmeasured. */
    public void setContent(TextBlock content) {
        this.content = content;
        // -1 marks the width unmeasured; draw measures it on first use.
        contentWidth = -1;
        shown = 0;
    }

    public TextBlock getContent() {
        return content;
    }

    /** Measures the content: the width of its widest line, used by the anchor. */
    public void layout() {
        contentWidth = 0;
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.lines.size(); i++) {
            Vector line = (Vector) content.lines.elementAt(i);
            if (line.size() > 0) {
                TextBlock.Piece last = (TextBlock.Piece) line.lastElement();
                // The last piece ends furthest right because pieces are added left to right; its
                // width includes the trailing spacing.
                contentWidth = Math.max(contentWidth, last.x + last.width);
            }
        }
    }

    public boolean isComplete() {
        // A renderer without typewriter is always complete.
        return !typewriter || content == null || shown >= content.length;
    }

    public void skip() {
        if (content != null) {
            shown = content.length;
        }
    }

    /** Draws the block with the anchor applied to the whole block; lines are left-aligned. */
    public void draw(Graphics g, int x, int y, int anchor) {
        if (content == null) {
            return;
        }
        if (contentWidth < 0) {
            layout();
        }
        // Units still to draw, characters and icons in layout order.
        int limit = content.length;
        if (typewriter) {
            if (shown < content.length) {
                // Grows by one per draw call, so the reveal follows the frame rate: a 30-unit page
                // takes 30 draws.
                shown++;
            }
            limit = shown;
        }
        // HCENTER is tested before RIGHT, so with both bits set the block is centred. A width of
        // 81 moves x left by 40.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= contentWidth / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= contentWidth;
        }
        // VCENTER likewise wins over BOTTOM; any other vertical anchor leaves y as is.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= content.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= content.getHeight();
        }
        ListView view = content.view;
        g.setFont(view.font);
        int step = view.lineStep();
        // Stops as soon as the revealed units are used up.
        for (int i = 0; i < content.lines.size() && limit > 0; i++) {
            Vector line = (Vector) content.lines.elementAt(i);
            int lineY = y + i * step;
            for (int j = 0; j < line.size() && limit > 0; j++) {
                TextBlock.Piece piece = (TextBlock.Piece) line.elementAt(j);
                if (piece.text == null) {
                    drawIcon(g, view, piece.item, x + piece.x, lineY);
                    // An icon costs one unit, as in layoutText.
                    limit--;
                } else {
                    String text = piece.text;
                    if (text.length() > limit) {
                        // A partly revealed piece is cut at the limit, keeping its colour and
                        // position.
                        text = text.substring(0, limit);
                    }
                    limit -= text.length();
                    drawText(g, text, x + piece.x, lineY, piece.item != null ? piece.item.color : color);
                }
            }
        }
    }

    private void drawIcon(Graphics g, ListView view, ListItem item, int x, int y) {
        Sprite icon = view.icons(item.iconIndex);
        if (icon != null) {
            // The icon's frame bounds are relative to its origin; its top-left goes at (x, y)
            Rect bounds = item.iconBounds;
            icon.draw(g, x - bounds.x, y - bounds.y);
        }
    }

    private void drawText(Graphics g, String text, int x, int y, int textColor) {
        int anchor = Graphics.TOP | Graphics.LEFT;
        // Shadow or outline goes first, so the text is drawn over it.
        if (style == 0) {
            g.setColor(shadowColor);
            // The shadow sits one pixel down and right.
            g.drawString(text, x + 1, y + 1, anchor);
        } else if (style == 1) {
            g.setColor(outlineColor);
            // Four copies one pixel left, right, up and down form the outline.
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
        }
        // The Graphics keeps this colour afterwards.
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }
}
