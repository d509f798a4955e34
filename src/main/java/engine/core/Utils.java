package engine.core;

import engine.gfx.Draw;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** Small helpers CLDC lacks. */
public class Utils {
    public static void printError(IOException e) {
        e.printStackTrace();
    }

    /** Adds the value as an Integer unless it is already there. */
    public static void addUnique(Vector v, int value) {
        // Vector.contains uses equals, so an Integer of the same value counts as present.
        Integer item = new Integer(value);
        if (!v.contains(item)) {
            v.addElement(item);
        }
    }

    /** The decimal digits, most significant first. */
    public static int[] toDigits(int value) {
        // toDigits(305) gives {3, 0, 5}; for a negative value the '-' becomes a first digit of -3.
        String s = String.valueOf(value);
        int[] digits = new int[s.length()];
        for (int i = 0; i < digits.length; i++) {
            digits[i] = s.charAt(i) - '0';
        }
        return digits;
    }

    public static void fill(int[] a, int value) {
        for (int i = 0; i < a.length; i++) {
            a[i] = value;
        }
    }

    /** One line per font height. */
    public static void drawLines(Graphics g, String[] lines, int x, int y, int anchor) {
        for (int i = 0; i < lines.length; i++) {
            // Draw.fontHeight is 0 until Draw.useFont has run, so all lines would overlap.
            g.drawString(lines[i], x, y + i * Draw.fontHeight, anchor);
        }
    }
}
