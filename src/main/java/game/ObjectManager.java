package game;

import game.world.Prop;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The level's props: the placements read from the end of the .gdf (short count, then count x
 * {short type, short x, short y, byte layer}, x/y in pixels) and the props scripts spawn.
 */
public class ObjectManager {
    private static ObjectManager instance;
    public Vector objects = new Vector();
    private short[] types = new short[0];
    private short[] xs = new short[0];
    private short[] ys = new short[0];
    private byte[] layers = new byte[0];

    public static ObjectManager getInstance() {
        if (instance == null) {
            instance = new ObjectManager();
        }
        return instance;
    }

    /**
     * Replaces the previous level's placements. The count is a signed short, so there are at most
     * 32767 records of 7 bytes each.
     */
    public void read(DataInputStream in) throws IOException {
        int count = in.readShort();
        types = new short[count];
        xs = new short[count];
        ys = new short[count];
        layers = new byte[count];
        for (int i = 0; i < count; ++i) {
            types[i] = in.readShort();
            xs[i] = in.readShort();
            ys[i] = in.readShort();
            layers[i] = in.readByte();
        }
    }

    /** The placements came with the level file, so there is nothing more to read. */
    public void loadData() {
    }

    /**
     * Appends without clearing, so a second create before reset duplicates every placed prop.
     */
    public void create() {
        for (int i = 0; i < types.length; ++i) {
            objects.addElement(new Prop(types[i], xs[i], ys[i], layers[i]));
        }
    }

    /** A prop placed by a script command. It stays where it is put, so the last four arguments are not used. */
    public Prop spawn(int type, int x, int y, byte layer, int first, int second, boolean keepY, boolean keepRegion) {
        Prop prop = new Prop(type, x, y, layer);
        objects.addElement(prop);
        return prop;
    }

    /**
     * Only the live props go. The placements stay, so create after reset rebuilds the same level
     * until read runs again.
     */
    public void reset(boolean fromLoading) {
        objects.removeAllElements();
    }
}
