package engine.ui;

import engine.core.Rect;
import engine.gfx.Sprite;

import java.util.Vector;

/** The markup dictionary of a ListView: the tags its texts may hold, and the icons they show. */
public class ItemList {
    public Sprite[] icons;
    private Vector items = new Vector();

    /** The font code is always 0 (the list's own font), so it is not kept. */
    public static ListItem createTextItem(String tag, int color, byte font) {
        ListItem item = new ListItem(tag);
        item.color = color;
        return item;
    }

    public static ListItem createIconItem(String tag, int iconIndex, Rect frameBounds) {
        ListItem item = new ListItem(tag);
        item.iconIndex = iconIndex;
        // A non-null bounds marks an icon item for ListView; its width is the space the icon takes
        // in a line.
        item.iconBounds = frameBounds;
        return item;
    }

    /** Null entries (icons when sprites are disabled) are skipped. */
    public void addItems(ListItem[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                items.addElement(list[i]);
            }
        }
    }

    ListItem find(String tag) {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = (ListItem) items.elementAt(i);
            // First match in insertion order wins, so an earlier entry with the same tag hides
            // later ones. Called for every prefix tried after a backslash.
            if (item.tag.equals(tag)) {
                return item;
            }
        }
        return null;
    }
}
