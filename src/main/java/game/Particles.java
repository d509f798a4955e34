/*
 * Spawns, moves and draws sparks kept in the HUD's particle layer; paint takes the layer as an
 * argument and the rest fetch it from Hud. spawn adds entries at age 0, update moves them under
 * gravity and drops them after LIFETIME updates, and paint draws each as a 2x2 square shifted by
 * the map scroll.
 */
package game;

import game.scene.Entity;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Sparks thrown off by hits and deaths. They live in the HUD's particle layer, a Vector of
 * {x, y, vx, vy, age} in world pixels.
 */
public class Particles {
    private static final int LIFETIME = 12;
    private static Random random = new Random();

    public static void spawn(int x, int y, int count) {
        Vector layer = Hud.getInstance().particleLayer;
        for (int i = 0; i < count; ++i) {
            // nextInt can be negative, so the remainder spans -4 to 4.
            int vx = random.nextInt() % 5;
            int vy = -2 - (random.nextInt() & 3);
            layer.addElement(new int[]{x, y, vx, vy, 0});
        }
    }

    public static void update() {
        Vector layer = Hud.getInstance().particleLayer;
        // Walking backwards lets removeElementAt drop an entry without skipping the one after it.
        for (int i = layer.size() - 1; i >= 0; --i) {
            int[] p = (int[]) layer.elementAt(i);
            p[0] += p[2];
            p[1] += p[3];
            // Gravity: vy grows by one each update, so a spark starting at vy -3 rises for three
            // updates and then falls.
            ++p[3];
            ++p[4];
            if (p[4] >= LIFETIME) {
                layer.removeElementAt(i);
            }
        }
    }

    public static void paint(Graphics g, Vector layer) {
        int scrollX = Entity.map.getScrollX();
        int scrollY = Entity.map.getScrollY();
        g.setColor(16773191);
        for (int i = 0; i < layer.size(); ++i) {
            int[] p = (int[]) layer.elementAt(i);
            g.fillRect(p[0] - scrollX - 1, p[1] - scrollY - 1, 2, 2);
        }
    }

    public static void reset(boolean fromLoading) {
        Hud.getInstance().particleLayer.removeAllElements();
    }
}
