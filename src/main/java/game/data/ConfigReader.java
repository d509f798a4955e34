package game.data;

import game.record.Registry;

import java.io.DataInputStream;
import java.io.IOException;

/** Reads /r15 EventData.std: short n, then n x {int type, int value}, the events' start values. */
public class ConfigReader {
    private static ConfigReader instance;

    public static ConfigReader getInstance() {
        if (instance == null) {
            instance = new ConfigReader();
        }
        return instance;
    }

    /**
     * Each pair goes through Registry.define, so no listener is told. A type listed twice keeps
     * its later value.
     */
    public void readConfig(DataInputStream in) throws IOException {
        // readShort is signed: a count above 32767 reads as negative and the loop reads no
        // entries.
        int count = in.readShort();
        for (int i = 0; i < count; ++i) {
            int type = in.readInt();
            int value = in.readInt();
            Registry.getInstance().define(type, value);
        }
    }
}
