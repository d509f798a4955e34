package game;

import game.scene.ItemData;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The item texts and records of /r15: propType.std holds the items (short n, then n rows read by
 * ItemData.read); package.std and packageGroup.std hold descriptions used instead of an item's
 * own in one scene type (short n, then n x {short id, byte sceneType, UTF text}).
 */
public class TextTable {
    private static TextTable instance;
    private Hashtable items = new Hashtable();
    private Hashtable sceneDescriptions = new Hashtable();

    public static TextTable getInstance() {
        if (instance == null) {
            instance = new TextTable();
        }
        return instance;
    }

    public void readRows(DataInputStream in) throws IOException {
        int count = in.readShort();
        for (int i = 0; i < count; ++i) {
            ItemData item = ItemData.read(in);
            // An id met twice keeps the later row.
            items.put(new Integer(item.info.id), item);
        }
    }

    public void readColumns(DataInputStream in) throws IOException {
        readSceneDescriptions(in);
    }

    public void readLabels(DataInputStream in) throws IOException {
        readSceneDescriptions(in);
    }

    private void readSceneDescriptions(DataInputStream in) throws IOException {
        int count = in.readShort();
        for (int i = 0; i < count; ++i) {
            int id = in.readShort();
            int sceneType = in.readByte();
            // Both description files share one table, so for the same id and scene type the file
            // read last wins.
            sceneDescriptions.put(sceneKey(id, sceneType), in.readUTF());
        }
    }

    private static Integer sceneKey(int id, int sceneType) {
        // Example: id 3 and scene type 2 give 50. Keys are distinct only for scene types 0 to 15;
        // a negative byte can clash with another id.
        return new Integer(id * 16 + sceneType);
    }

    public ItemData getItem(int id) {
        return (ItemData) items.get(new Integer(id));
    }

    public String getName(int id) {
        // An unknown id makes getItem return null, so this throws.
        return getItem(id).info.name;
    }

    /** The scene type's own description when the data has one, else the item's description. */
    public String getDescription(int id, int sceneType) {
        String text = (String) sceneDescriptions.get(sceneKey(id, sceneType));
        if (text == null) {
            text = getItem(id).info.description;
        }
        return text;
    }
}
