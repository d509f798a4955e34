package game.objects;

/**
 * A place where the player enters the level: its feet point, facing (3 left, 4 right) and the
 * stage area it belongs to. Kind 1 is the level's default start.
 */
public class EntryPoint {
    public int id;
    public int kind;
    /**
     * Public so that SavePoint.restore can move every entry onto the save point.
     */
    public int x;
    public int y;
    public byte facing;
    public int area;

    public EntryPoint(int id, int kind, int x, int y, byte facing, int area) {
        this.id = id;
        this.kind = kind;
        this.x = x;
        this.y = y;
        this.facing = facing;
        this.area = area;
    }
}
