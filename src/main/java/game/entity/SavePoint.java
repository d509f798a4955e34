package game.entity;

import game.EffectManager;
import game.Stage;
import game.objects.EntryPoint;
import game.objects.Pickup;

import java.util.Vector;

/**
 * A save point (record kind 16). Touching it makes it the active one (GameView.selectItem), so a
 * retry after death starts here; restore() makes the level start on it.
 */
public class SavePoint extends Pickup {
    private boolean active;

    /**
     * The colour is drawn only while the point has no sprite (see Pickup.paint).
     */
    public SavePoint(short type, byte id, int x, int y, int width, int height) {
        super(type, id, x, y, width, height, 4259648);
    }

    public boolean isActivated() {
        return this.active;
    }

    /**
     * Only sets the flag and spawns the effect. The entries move only in restore.
     */
    public void activate() {
        this.active = true;
        EffectManager.getInstance().spawn((byte) 1, (byte) 4, this.x, this.y);
    }

    // Runs before the player spawns: every entry of the level now leads here.
    public void restore() {
        this.active = true;
        Vector entries = Stage.get().entries;
        for (int i = 0; i < entries.size(); ++i) {
            EntryPoint entry = (EntryPoint) entries.elementAt(i);
            // Every entry moves here, whatever its id or kind. Each keeps its own facing and area.
            entry.x = this.x;
            entry.y = this.y;
        }
    }
}
