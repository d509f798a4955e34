package game.world;

import game.World;
import game.event.EventListener;
import game.event.GameEvent;
import game.scene.Entity;
import game.scene.PlayScreen;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The coins dropped by beaten enemies. A drop lies where the enemy fell until the player
 * touches it, then its coins go to the player. It listens to the registry's events but keeps
 * nothing from them.
 */
public class Loot implements EventListener {
    private static final int SIZE = 8;
    private static Loot instance;
    // Each drop is {x, y, coins} in world pixels (x, y = the bottom centre).
    private Vector drops = new Vector();

    public static Loot getInstance() {
        if (instance == null) {
            instance = new Loot();
        }
        return instance;
    }

    public void onEvent(GameEvent event) {
    }

    public void reset() {
        // Drops from earlier do not carry over after a reset.
        this.drops.removeAllElements();
    }

    public void drop(int x, int y, int coins) {
        // A drop of 0 or fewer coins is not kept.
        if (coins > 0) {
            this.drops.addElement(new int[]{x, y, coins});
        }
    }

    public void update() {
        PlayScreen player = World.getInstance().player;
        // The loop walks backwards so that removing a drop does not skip the next one.
        for (int i = this.drops.size() - 1; i >= 0; --i) {
            int[] drop = (int[]) this.drops.elementAt(i);
            // A drop is picked up within 14 pixels horizontally and 24 vertically of the player's
            // feet.
            if (Math.abs(player.getX() - drop[0]) < 14 && Math.abs(player.getY() - drop[1]) < 24) {
                // Counts the coins and shows them over the player.
                player.addCoins(drop[2]);
                this.drops.removeElementAt(i);
            }
        }
    }

    public void paint(Graphics g) {
        int scrollX = Entity.map.getScrollX();
        int scrollY = Entity.map.getScrollY();
        for (int i = 0; i < this.drops.size(); ++i) {
            int[] drop = (int[]) this.drops.elementAt(i);
            g.setColor(16766038);
            // Each coin is a circle of SIZE pixels, resting on the drop point and shifted by the
            // map scroll.
            g.fillArc(drop[0] - SIZE / 2 - scrollX, drop[1] - SIZE - scrollY, SIZE, SIZE, 0, 360);
        }
    }
}
