package game;

import engine.core.Rect;
import engine.ui.Scale;
import game.scene.Actor;

import javax.microedition.lcdui.Graphics;

/**
 * The small map at the top right: each map tile is a cell of cellWidth x cellHeight pixels. The
 * caller centres the area on the player in minimap coordinates; update takes that as the window
 * into the minimap and puts the area back at its place on the screen.
 */
public class MiniMap {
    private int cellWidth;
    private int cellHeight;
    private Rect area;
    private int screenX;
    private int screenY;
    private int windowX;
    private int windowY;
    private MapView map;
    private Scale scaleX;
    private Scale scaleY;

    /**
     * Cell sizes are minimap pixels per map tile. Both must be non-zero, as paint divides by them.
     */
    public MiniMap(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public void setArea(Rect area) {
        this.area = area;
        screenX = area.x;
        screenY = area.y;
    }

    public void setMap(MapView map) {
        this.map = map;
        // The scales exist only after setMap, so getScaleX, getScaleY and paintMarker need a map
        // first.
        scaleX = new Scale(cellWidth, map.getTileSize());
        scaleY = new Scale(cellHeight, map.getCellHeight());
    }

    /** World x to minimap x. */
    public Scale getScaleX() {
        return scaleX;
    }

    public Scale getScaleY() {
        return scaleY;
    }

    public void update() {
        // The caller has just moved the area to the window. Calling update twice without placing
        // the area again makes the window the screen position.
        windowX = area.x;
        windowY = area.y;
        area.setPosition(screenX, screenY);
    }

    /** The non-empty tiles under the window, in the current colour. */
    public void paint(Graphics g) {
        // Tiles that are partly inside the window count. With cellWidth 4, windowX 10 and width 40
        // this gives columns 2 to 12, clamped to the map's edges.
        int firstCol = Math.max(0, windowX / cellWidth);
        int lastCol = Math.min(map.getColumnCount() - 1, (windowX + area.width) / cellWidth);
        int firstRow = Math.max(0, windowY / cellHeight);
        int lastRow = Math.min(map.getRowCount() - 1, (windowY + area.height) / cellHeight);
        for (int row = firstRow; row <= lastRow; ++row) {
            for (int col = firstCol; col <= lastCol; ++col) {
                // isSolid takes world pixels, so the tile's corner is built from the map's tile
                // size and cell height.
                if (map.isSolid(col * map.getTileSize(), row * map.getCellHeight())) {
                    g.fillRect(screenX + col * cellWidth - windowX, screenY + row * cellHeight - windowY, cellWidth, cellHeight);
                }
            }
        }
    }

    /** A width x height mark standing on the actor's feet, in the current colour. */
    public void paintMarker(Graphics g, Actor actor, int width, int height) {
        int x = screenX + scaleX.toMap(actor.getX()) - windowX;
        int y = screenY + scaleY.toMap(actor.getY()) - windowY;
        // The bottom centre of the mark sits on the actor's point.
        g.fillRect(x - width / 2, y - height, width, height);
    }
}
