package game.objects;

import game.Stage;
import game.scene.Actor;
import game.scene.Entity;
import game.world.Loot;

import javax.microedition.lcdui.Graphics;

/**
 * An object placed on the stage: a chest, a wall, a ladder, a platform, a bridge, a
 * breakable block or an exit zone (type = its record kind in the .gdf, see Stage). The player
 * stands on the standable ones; an attack breaks a chest, which drops its coins, a block or a
 * wall.
 */
public class Pickup extends Entity {
    public short type;
    // The record's parameters a, b, c.
    public int paramA;
    public int paramB;
    public int paramC;
    protected int color;

    public Pickup(short type, byte id, int x, int y, int width, int height, int color) {
        this.type = type;
        this.id = id;
        this.setPosition(x, y);
        this.width = width;
        this.height = height;
        this.color = color;
    }

    /**
     * A chest drops paramA at its own point, then goes; a block or a wall just goes. Every other
     * kind ignores hits.
     */
    public void onHit(Actor attacker) {
        if (this.type == Stage.CHEST) {
            Loot.getInstance().drop(this.x, this.y, this.paramA);
            this.remove();
        } else if (this.type == Stage.BLOCK || this.type == Stage.WALL) {
            this.remove();
        }
    }

    public void paint(Graphics g) {
        // Hidden or inactive objects draw nothing, even with a sprite.
        if (this.isInactive() || !this.isVisible()) {
            return;
        }
        if (this.sprite != null) {
            super.paint(g);
            return;
        }
        // Same box rule as Npc: centred on x, bottom on y, minus the scroll.
        int left = this.x - this.width / 2 - Entity.map.getScrollX();
        int top = this.y - this.height - Entity.map.getScrollY();
        g.setColor(this.color);
        g.fillRect(left, top, this.width, this.height);
        g.setColor(0);
        // The -1 keeps the outline inside the width by height box drawRect would otherwise exceed.
        g.drawRect(left, top, this.width - 1, this.height - 1);
    }
}
