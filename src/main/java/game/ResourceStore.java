package game;

import java.io.DataInputStream;
import java.io.IOException;

/** The level's resource names from /r19 .gst files: short n, then n UTF names. */
public class ResourceStore {
    private static ResourceStore instance;
    public String[] names = new String[0];

    public static ResourceStore getInstance() {
        if (instance == null) {
            instance = new ResourceStore();
        }
        return instance;
    }

    public void readResources(DataInputStream in) throws IOException {
        // The signed count allows 0 to 32767 names, each read as modified UTF-8 with a two-byte
        // length. The previous names are replaced.
        int count = in.readShort();
        names = new String[count];
        for (int i = 0; i < count; ++i) {
            names[i] = in.readUTF();
        }
    }
}
