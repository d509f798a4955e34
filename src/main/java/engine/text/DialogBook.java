package engine.text;

import engine.gfx.Draw;
import engine.ui.ListView;
import engine.ui.TextBlock;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The pages of every dialog, by id. open lays a dialog's pages out to the box given to init; a
 * page taller than the box goes on over as many pages as it needs.
 */
public class DialogBook {
    // id -> String[]
    private Hashtable dialogs = new Hashtable();
    private int width;
    private int height;
    private Vector pages;
    private int index;

    public void addPages(short id, String[] texts) {
        // A second call with the same id replaces the earlier pages.
        dialogs.put(new Integer(id), texts);
    }

    /** The listener may be null; nothing calls back on it. */
    public void init(TextListener listener, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void open(int id) {
        // Old pages go first, so an unknown id leaves an empty dialog: currentPage gives null and
        // hasNext false.
        pages = new Vector();
        index = 0;
        String[] texts = (String[]) dialogs.get(new Integer(id));
        if (texts == null) {
            return;
        }
        // With no markup list, backslashes in dialog text are drawn as plain characters.
        ListView view = new ListView(null, Draw.getFont(), 0, 2);
        for (int i = 0; i < texts.length; i++) {
            TextBlock block = view.layoutText(texts[i], width);
            // Each text starts a new page; only a text taller than the box spans more.
            TextBlock[] parts = block.split(height);
            for (int j = 0; j < parts.length; j++) {
                pages.addElement(parts[j]);
            }
        }
    }

    public TextBlock currentPage() {
        if (pages == null || index >= pages.size()) {
            return null;
        }
        return (TextBlock) pages.elementAt(index);
    }

    public boolean hasNext() {
        return pages != null && index < pages.size() - 1;
    }

    public void next() {
        // Not bounded: past the last page currentPage returns null.
        index++;
    }

    public void close() {
        pages = null;
        index = 0;
    }
}
