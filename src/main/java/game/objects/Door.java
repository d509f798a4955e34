package game.objects;

import game.Stage;

/**
 * A door (record kind 14, open) or a gate (kind 24, closed until opened by a lever or a script).
 * The player goes through an open one with OK; GameView knows a door as the portal with its id
 * and takes the player to its stage, sub stage and entry. Entity kind 5 is a locked door that
 * only shows the message box.
 */
public class Door extends Pickup {
    private boolean open;

    public Door(short type, byte id, int x, int y, int width, int height) {
        super(type, id, x, y, width, height, 9127187);
        // Only a DOOR record starts open; a gate stays closed until open().
        this.open = type == Stage.DOOR;
    }

    public short getPortalId() {
        return this.id;
    }

    // The top of the door: the player must stand lower than this to use it.
    public int getY() {
        // y is the feet point, so y 200 with height 48 gives a top of 152.
        return this.y - this.height;
    }

    // Only an open door to a level leads anywhere; an open gate is just a way through.
    public boolean isActive() {
        return this.isOpen() && this.type == Stage.DOOR;
    }

    public boolean isOpen() {
        // An inactive door never counts as open, so isActive is false for it too.
        return this.open && !this.isInactive();
    }

    public void open() {
        this.open = true;
        if (this.sprite != null) {
            // Without a sprite, only the flag changes.
            this.sprite.setAnimation(1);
        }
    }

    public int getStage() {
        return this.paramA;
    }

    public int getSubStage() {
        return this.paramB;
    }

    public int getEntry() {
        return this.paramC;
    }
}
