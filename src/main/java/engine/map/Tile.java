package engine.map;

/** One map cell: the frame of the tile image (-1 = empty) and its flags (bit 0 = solid). */
public class Tile {
    public short frame;
    public byte flags;

    /**
     * Frame and flags are kept as read from the map file, unchecked.
     */
    public Tile(short frame, byte flags) {
        this.frame = frame;
        this.flags = flags;
    }
}
