package game.objects;

import game.LevelController;
import game.scene.Entity;
import game.scene.PlayScreen;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An encounter placed on the stage (shop keeper, inn, boss door). OK next to it starts the
 * encounter in LevelController.
 */
public class Npc extends game.actor.Actor {
    // The feet point and the box size, in world pixels.
    public int x;
    public int y;
    public int width;
    public int height;

    // Reads short id, short x, short y, short width, short height.
    public void readPlace(DataInputStream dis) throws IOException {
        // The id is read and dropped, keeping the stream in step with the fields after it.
        dis.readShort();
        this.x = dis.readShort();
        this.y = dis.readShort();
        this.width = dis.readShort();
        this.height = dis.readShort();
    }

    // Within 30 px of the box, at the same height.
    public boolean isNear(PlayScreen player) {
        int dx = Math.abs(player.getX() - this.x);
        int dy = Math.abs(player.getY() - this.y);
        // Width 40 allows a horizontal gap up to 49 px. The vertical gap must stay below the box
        // height.
        return dx < this.width / 2 + 30 && dy < this.height;
    }

    public boolean canTalk(PlayScreen player) {
        return LevelController.getInstance().canEnter(this);
    }

    public boolean talk(PlayScreen player) {
        // Reports true whatever LevelController does with the encounter.
        LevelController.getInstance().load(this);
        return true;
    }

    public void paint(Graphics g) {
        // The box is centred on x with its bottom on y, shifted by the map scroll into screen
        // space.
        int left = this.x - this.width / 2 - Entity.map.getScrollX();
        int top = this.y - this.height - Entity.map.getScrollY();
        g.setColor(3381759);
        g.fillRect(left, top, this.width, this.height);
        g.setColor(16777215);
        // drawRect spans width + 1 pixels, so the -1 keeps the outline inside the filled box.
        g.drawRect(left, top, this.width - 1, this.height - 1);
    }
}
