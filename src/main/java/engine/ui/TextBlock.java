package engine.ui;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Text laid out by a ListView: lines of pieces, each piece a run of text in one colour or an
 * inline icon, placed at its x within the line.
 */
public class TextBlock {
    ListView view;
    // Each line is a Vector of Piece
    Vector lines = new Vector();
    // Characters plus icons, the units the typewriter reveals
    int length;

    public TextBlock(ListView view) {
        this.view = view;
    }

    /** Pixel height of the laid-out lines. */
    public int getHeight() {
        return lines.size() * view.lineStep();
    }

    public Font getFont() {
        return view.font;
    }

    /** This block cut into blocks no taller than height (a block holds one line at least). */
    public TextBlock[] split(int height) {
        // At least one line per part, so a box lower than a line still splits. A 40-pixel box at a
        // 14-pixel step holds 2 lines; 5 lines make 3 parts.
        int perBlock = Math.max(1, height / view.lineStep());
        if (lines.size() <= perBlock) {
            // A block that fits comes back as itself, not a copy.
            return new TextBlock[] { this };
        }
        TextBlock[] parts = new TextBlock[(lines.size() + perBlock - 1) / perBlock];
        for (int i = 0; i < lines.size(); i++) {
            TextBlock part = parts[i / perBlock];
            if (part == null) {
                part = new TextBlock(view);
                parts[i / perBlock] = part;
            }
            Vector line = (Vector) lines.elementAt(i);
            // Parts share the line vectors with this block.
            part.lines.addElement(line);
            for (int j = 0; j < line.size(); j++) {
                Piece piece = (Piece) line.elementAt(j);
                // Recounted from the pieces, as layoutText counts: a text piece gives its
                // characters, an icon piece 1.
                part.length += piece.text == null ? 1 : piece.text.length();
            }
        }
        return parts;
    }

    /** A run of text (item null: the renderer's colour; else the item's colour) or an icon. */
    static class Piece {
        String text;
        ListItem item;
        int x;
        int width;
    }
}
