package game;

import engine.core.Rect;
import engine.gfx.FrameStrip;
import engine.map.MapBuffer;
import engine.map.Tile;
import game.world.Camera;

import javax.microedition.lcdui.Graphics;

/**
 * The level map: a grid of tiles ([row][col]) drawn from a tile image cut in cells, seen through
 * the viewport at the camera's scroll position. With a buffer, the rows of the row range are drawn
 * into it and redrawn only when the scroll changes.
 */
public class MapView {
    private int cellWidth;
    private int cellHeight;
    private Rect viewport;
    private FrameStrip tileImage;
    private Tile[][] tiles;
    private MapBuffer buffer;
    private int rowStart;
    private int rowEnd;
    private Camera camera;
    /** The world pixel at the viewport's top-left corner. */
    private int worldLeft;
    private int worldTop;
    private boolean bufferValid;
    private int bufferLeft;
    private int bufferTop;

    public MapView(int cellWidth, int cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public void setView(Rect viewport) {
        this.viewport = viewport;
    }

    public void setTiles(FrameStrip tileImage, Tile[][] tiles) {
        this.tileImage = tileImage;
        this.tiles = tiles;
        rowStart = 0;
        // The row range starts as the whole map. setRowRange narrows it.
        rowEnd = tiles.length - 1;
        bufferValid = false;
    }

    public void setBuffer(MapBuffer buffer) {
        this.buffer = buffer;
        bufferValid = false;
    }

    public void setRowRange(short start, short end) {
        rowStart = start;
        rowEnd = end;
        // Any change to the range, the tiles or the buffer forces the buffer to be redrawn on the
        // next paint.
        bufferValid = false;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /** The camera of the current session; its left and width are the visible world columns. */
    public Camera getView() {
        return camera;
    }

    /** Called by the camera each frame with the world pixel at the viewport's top-left. */
    public void setScroll(int left, int top) {
        worldLeft = left;
        worldTop = top;
    }

    /** The world x drawn at screen x 0 (the viewport offset included). */
    public int getScrollX() {
        // For example, a world left of 100 and a viewport x of 8 give a scroll x of 92.
        return worldLeft - viewport.x;
    }

    public int getScrollY() {
        return worldTop - viewport.y;
    }

    public int getRowCount() {
        return tiles.length;
    }

    public int getColumnCount() {
        // This needs at least one row.
        return tiles[0].length;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public int getTileSize() {
        return cellWidth;
    }

    public int getLeft() {
        return 0;
    }

    public int getRight() {
        return getColumnCount() * cellWidth;
    }

    public int getPixelHeight() {
        return getRowCount() * cellHeight;
    }

    /** The left edge of the tile column holding px. */
    public int snapToTile(int px) {
        return floorDiv(px, cellWidth) * cellWidth;
    }

    /** Outside the map the left, right and bottom sides are solid and the top is free. */
    public boolean isSolid(int px, int py) {
        // floorDiv maps x = -1 to column -1, not 0, so points left of the map count as outside it.
        int col = floorDiv(px, cellWidth);
        int row = floorDiv(py, cellHeight);
        // The sides are checked before the top, so a point above the map but beside it is solid.
        if (col < 0 || col >= getColumnCount() || row >= getRowCount()) {
            return true;
        }
        if (row < 0) {
            return false;
        }
        Tile tile = tiles[row][col];
        // Empty cells are free. Bit 0 of the flags marks a solid tile.
        return tile != null && (tile.flags & 1) != 0;
    }

    private static int floorDiv(int value, int size) {
        int result = value / size;
        // For example, with size 16, -1 gives -1, -16 gives -1 and -17 gives -2. Plain division
        // would give 0 for -1.
        if (value < 0 && result * size != value) {
            --result;
        }
        return result;
    }

    /** The session starts with a fresh buffer. */
    public void start() {
        bufferValid = false;
    }

    public void release() {
        tileImage = null;
        tiles = null;
        buffer = null;
        camera = null;
        bufferValid = false;
    }

    public void paint(Graphics g) {
        if (tiles == null) {
            return;
        }
        if (buffer == null) {
            // Without a buffer, the visible tiles are drawn straight to the screen every frame.
            paintRows(g, viewport.x - worldLeft, viewport.y - worldTop, worldLeft, worldTop, viewport.width, viewport.height);
            return;
        }
        // The buffer holds the part of the row range under the view; when the range is taller
        // than the buffer, its top follows the scroll within the range.
        int rangeTop = rowStart * cellHeight;
        int rangeBottom = (rowEnd + 1) * cellHeight;
        int height = buffer.image.getHeight();
        // For example, rows 0 to 19 of 16 pixels span 0 to 320. With a 160-high buffer and
        // worldTop 200, top is 160, so the buffer never reaches past either end of the range.
        int top = Math.max(rangeTop, Math.min(worldTop, rangeBottom - height));
        // The buffer is redrawn only when it was invalidated or the scroll moved; otherwise it is
        // reused as is.
        if (!bufferValid || bufferLeft != worldLeft || bufferTop != top) {
            Graphics bg = buffer.image.getGraphics();
            bg.setColor(0);
            // Clearing to black keeps old tiles from showing through empty cells.
            bg.fillRect(0, 0, buffer.image.getWidth(), height);
            // Buffer pixel (0, 0) is the world point (worldLeft, top).
            paintRows(bg, -worldLeft, -top, worldLeft, top, buffer.image.getWidth(), height);
            bufferLeft = worldLeft;
            bufferTop = top;
            bufferValid = true;
        }
        // The offset top - worldTop moves the buffer so its rows line up with the view.
        g.drawImage(buffer.image, viewport.x, viewport.y + top - worldTop, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the tiles of the row range inside the world area, each at its world position plus (dx, dy). */
    private void paintRows(Graphics g, int dx, int dy, int left, int top, int width, int height) {
        // The drawn cells are clamped to the map's columns and to the row range.
        int firstCol = Math.max(0, floorDiv(left, cellWidth));
        int lastCol = Math.min(getColumnCount() - 1, floorDiv(left + width - 1, cellWidth));
        int firstRow = Math.max(rowStart, floorDiv(top, cellHeight));
        int lastRow = Math.min(rowEnd, floorDiv(top + height - 1, cellHeight));
        int columns = tileImage.getColumns();
        for (int row = firstRow; row <= lastRow; ++row) {
            for (int col = firstCol; col <= lastCol; ++col) {
                Tile tile = tiles[row][col];
                // A negative frame marks an empty cell.
                if (tile != null && tile.frame >= 0) {
                    // Frames run row by row across the strip. For example, frame 7 with 5 columns
                    // is column 2 of row 1.
                    tileImage.drawFrame(g, tile.frame % columns, tile.frame / columns, col * cellWidth + dx, row * cellHeight + dy, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
