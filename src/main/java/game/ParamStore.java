package game;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The level parameters: /r18 .trp files (short n, then n ints) and the /r20 file (short n, then
 * n bytes). Each read replaces the values of the one before.
 */
public class ParamStore {
    private static ParamStore instance;
    public int[] ints = new int[0];
    public byte[] bytes = new byte[0];

    public static ParamStore getInstance() {
        if (instance == null) {
            instance = new ParamStore();
        }
        return instance;
    }

    /**
     * The signed count allows 0 to 32767 values. The old array is replaced, not merged.
     */
    public void readInts(DataInputStream in) throws IOException {
        int count = in.readShort();
        ints = new int[count];
        for (int i = 0; i < count; ++i) {
            ints[i] = in.readInt();
        }
    }

    public void readBytes(DataInputStream in) throws IOException {
        int count = in.readShort();
        bytes = new byte[count];
        // Throws EOFException if the stream ends before count bytes, and bytes then already holds
        // the new, partly filled array.
        in.readFully(bytes);
    }
}
