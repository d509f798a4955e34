package game.screen;

import engine.core.Rect;

/**
 * GameView2's menu list: count rows of itemHeight plus spacing, centred in an area. As many rows
 * are shown as fit the area.
 */
public class ListPanel {

    public int itemHeight;
    public int spacing;
    private Rect area;
    private ListCursor cursor;

    public ListPanel(Rect area, int count, int itemHeight, int spacing) {
        this.area = area;
        this.itemHeight = itemHeight;
        this.spacing = spacing;
        // Each row takes itemHeight + spacing, so an area 100 high fits 4 rows of 20 + 5. A zero
        // sum divides by zero.
        int fit = area.height / (itemHeight + spacing);
        cursor = new ListCursor(count, fit < count ? fit : count);
    }

    public ListCursor getCursor() {
        return cursor;
    }

    /**
     * The y of the first shown row: the rows are centred vertically in the area.
     */
    public int getTop() {
        int rows = cursor.getVisibleCount();
        // Spacing is counted only between rows. 4 rows of 20 with gaps of 5 take 95, so in an area
        // 100 high the top is y + 2.
        int height = rows * itemHeight + (rows - 1) * spacing;
        return area.y + (area.height - height) / 2;
    }
}
