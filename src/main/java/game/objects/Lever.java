package game.objects;

import game.Stage;

/**
 * A lever: pulled once, it fires the id in its parameter (a gate or a script trigger).
 */
public class Lever extends Pickup {
    private boolean pulled;

    public Lever(short type, byte id, int x, int y, int width, int height) {
        super(type, id, x, y, width, height, 12566463);
    }

    /**
     * Only the first pull fires. Later calls return false and change nothing.
     */
    public boolean tryActivate() {
        if (this.pulled) {
            return false;
        }
        this.pulled = true;
        // The new colour shows only while the lever has no sprite.
        this.color = 16766038;
        Stage.get().fire(this.paramA);
        return true;
    }
}
