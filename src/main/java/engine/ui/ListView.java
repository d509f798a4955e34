package engine.ui;

import engine.gfx.Sprite;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The layout engine: wraps a text to a pixel width and resolves the markup tags of its ItemList.
 * "\n" breaks a line; a backslash and a tag (\y1, \y6, \lj...) naming a text item
 * switches the colour until the next text item, one naming an icon item inserts the icon. A
 * backslash followed by no tag of the list is plain text.
 */
public class ListView {
    private ItemList list;
    Font font;
    private int charSpacing;
    private int lineSpacing;

    // Layout state while layoutText runs
    private TextBlock block;
    private Vector line;
    private StringBuffer run = new StringBuffer();
    private int runX;
    private int x;
    private ListItem color;

    /** The list may be null (no markup); a null font means the device default font. */
    public ListView(ItemList list, Font font, int charSpacing, int lineSpacing) {
        this.list = list;
        this.font = font != null ? font : Font.getDefaultFont();
        this.charSpacing = charSpacing;
        this.lineSpacing = lineSpacing;
    }

    /** The icon in the given slot of the list, or null. */
    Sprite icons(int index) {
        if (list == null || list.icons == null) {
            return null;
        }
        return list.icons[index];
    }

    int lineStep() {
        // One line's pitch in pixels; TextBlock heights and splits use it.
        return font.getHeight() + lineSpacing;
    }

    public TextBlock layoutText(String text, int width) {
        block = new TextBlock(this);
        line = new Vector();
        run.setLength(0);
        runX = 0;
        x = 0;
        // Each layout starts in the renderer's colour; a colour tag never carries over to the next
        // text.
        color = null;
        int count = text.length();
        for (int i = 0; i < count; i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                endLine();
                continue;
            }
            // Without a list every backslash is plain text.
            if (c == '\\' && list != null) {
                // tags are at most 4 characters long and none starts another
                ListItem item = null;
                int end = i + 1;
                // Tries 1- to 4-character prefixes after the backslash, shortest first, stopping
                // at the text end; for "\y1x" it tries "y", then "y1". Shortest first means a tag
                // that began another would hide the longer one.
                while (item == null && end < count && end - i <= 4) {
                    end++;
                    item = list.find(text.substring(i + 1, end));
                }
                if (item != null) {
                    if (item.iconBounds != null) {
                        int w = item.iconBounds.width;
                        // An icon that would overflow starts a new line unless it is first on the
                        // line, so an icon wider than the width still sits on a line of its own.
                        if (x + w > width && x > 0) {
                            endLine();
                        }
                        // The text before the icon is closed first so pieces stay in x order.
                        endRun();
                        TextBlock.Piece icon = new TextBlock.Piece();
                        icon.item = item;
                        icon.x = x;
                        icon.width = w;
                        line.addElement(icon);
                        // An icon counts as one unit for the typewriter.
                        block.length++;
                        x += w + charSpacing;
                        runX = x;
                    } else {
                        endRun();
                        // The run so far keeps the colour before; the new colour applies from here
                        // on.
                        color = item;
                    }
                    // Skips the tag; the loop's i++ moves past its last character.
                    i = end - 1;
                    continue;
                }
            }
            int w = font.charWidth(c);
            // Wraps by character, not by word; a character wider than the width still goes first
            // on a line.
            if (x + w > width && x > 0) {
                endLine();
            }
            run.append(c);
            // Every drawn character counts once; newlines and tags do not.
            block.length++;
            // Spacing follows every character, the last one too, so a piece's width includes one
            // trailing spacing.
            x += w + charSpacing;
        }
        // A last line without "\n" is kept; a trailing "\n" adds no empty line
        if (run.length() > 0 || line.size() > 0) {
            endLine();
        }
        TextBlock result = block;
        block = null;
        line = null;
        return result;
    }

    private void endRun() {
        if (run.length() > 0) {
            TextBlock.Piece piece = new TextBlock.Piece();
            piece.text = run.toString();
            piece.item = color;
            piece.x = runX;
            piece.width = x - runX;
            line.addElement(piece);
            run.setLength(0);
        }
        // The next run starts where this one ended, also when this one was empty.
        runX = x;
    }

    private void endLine() {
        endRun();
        // An empty line is still added, so "\n\n" gives a blank line.
        block.lines.addElement(line);
        line = new Vector();
        x = 0;
        runX = 0;
    }
}
