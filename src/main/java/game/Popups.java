package game;

import game.scene.Entity;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Floating numbers over the world: coins and score gained, and the damage of hits. Each rises
 * for a second and goes. EffectManager updates and paints them with the front effects.
 */
public class Popups {
    /**
     * At 2 pixels a frame, a number rises 48 pixels before it goes.
     */
    private static final int LIFETIME = 25;
    // Each entry is {value, x, y, age, colour}; x and y are world pixels.
    static Vector entries = new Vector();

    public static void showCoins(int amount, int x, int y) {
        show(amount, x, y, 16766038);
    }

    public static void showScore(int amount, int x, int y) {
        show(amount, x, y, 8453888);
    }

    public static void show(int value, int x, int y, int color) {
        entries.addElement(new int[]{value, x, y, 0, color});
    }

    public static void update() {
        // Runs backwards, so removing an entry does not skip the next one.
        for (int i = entries.size() - 1; i >= 0; --i) {
            int[] entry = (int[]) entries.elementAt(i);
            ++entry[3];
            entry[2] -= 2;
            if (entry[3] >= LIFETIME) {
                entries.removeElementAt(i);
            }
        }
    }

    public static void paint(Graphics g) {
        int scrollX = Entity.map.getScrollX();
        int scrollY = Entity.map.getScrollY();
        for (int i = 0; i < entries.size(); ++i) {
            int[] entry = (int[]) entries.elementAt(i);
            // Positive values get a plus sign. Zero and negative values are shown as they are,
            // e.g. "0" or "-7".
            String text = entry[0] > 0 ? "+" + entry[0] : String.valueOf(entry[0]);
            int x = entry[1] - scrollX;
            int y = entry[2] - scrollY;
            // A black copy one pixel down and right makes a shadow. The graphics colour is left at
            // the last entry's colour.
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(entry[4]);
            g.drawString(text, x, y, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public static void reset() {
        entries.removeAllElements();
    }
}
