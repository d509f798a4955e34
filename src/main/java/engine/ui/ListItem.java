package engine.ui;

import engine.core.Rect;

/** One markup entry of an ItemList: a tag that sets a text colour or inserts an icon. */
public class ListItem {
    String tag;
    int color;
    // Icon entries: the slot in ItemList.icons and the frame bounds of that icon
    int iconIndex = -1;
    /**
     * Null for text items; ListView lays an item out as an icon only when this is set.
     */
    Rect iconBounds;

    ListItem(String tag) {
        this.tag = tag;
    }
}
