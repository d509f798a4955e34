/*
 * Loads the task briefing text into a jagged array, one row of pages per task, and publishes it in
 * Config.taskPages through a lazily created single instance.
 */
package game.data;

import game.Config;

import java.io.DataInputStream;
import java.io.IOException;

/** Reads /r15 TaskData.std: short n, then per task short pageCount and that many UTF pages. */
public class ItemLoader {
    private static ItemLoader instance;

    public static ItemLoader getInstance() {
        if (instance == null) {
            instance = new ItemLoader();
        }
        return instance;
    }

    public void readItems(DataInputStream in) throws IOException {
        int count = in.readShort();
        String[][] pages = new String[count][];
        for (int i = 0; i < count; ++i) {
            int pageCount = in.readShort();
            pages[i] = new String[pageCount];
            for (int j = 0; j < pageCount; ++j) {
                pages[i][j] = in.readUTF();
            }
        }
        // Assigned only after every page is read, so an IOException midway leaves the earlier
        // pages in place.
        Config.taskPages = pages;
    }
}
