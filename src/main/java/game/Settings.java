package game;

import engine.core.KeyState;
import game.record.Registry;
import game.record.Tasks;
import game.scene.ItemCatalog;
import game.scene.PlayScreen;
import game.scene.PlayerData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * The settings and the saved game. Each record is one RMS record store named by its key
 * ("hasRecord", "lastLevel", "events", ...); the type byte picks what writes and reads it.
 */
public class Settings {

    // Volume 0 to 100; 0 means sound off.
    public static int volume;
    // The switch row of the settings popup.
    public static boolean soundOn = true;
    // The shared key state (the same object as Input.keys and GameCanvas.keys).
    public static KeyState store = KeyState.instance;

    private static Settings instance;

    private boolean hasRecord;
    // The player's state to start from; until a level is left, a new game's (PlayScreen.createStartState).
    private PlayerData lastState;
    // Regen rate handed to the player's regen timer at level start: one power point every this
    // many frames (0 = none). Power pays for the mode-2 skill (3) and charged attack (6).
    public int regenRate = 20;

    // Records a new game clears; "hasRecord" (9) is kept, as it holds the volume too.
    private static final String[] gameRecords = {"events", "tasks", "bag", "title", "jiaoCheng", "lastLevel"};

    public static void init() {
        // Counters are reset only when the instance is first made, not on later calls.
        if (instance == null) {
            instance = new Settings();
            // Until "lastLevel" is read, Continue starts where a new game does (stage 1, sub 3).
            GameView.getInstance().resetCounters();
        }
    }

    public static Settings getInstance() {
        init();
        return instance;
    }

    public static Settings get() {
        return getInstance();
    }

    /**
     * New-game defaults: the counters, flags and last state start over and the saved game
     * records are deleted, so the next level load reads nothing old.
     */
    public static void reset() {
        Settings settings = getInstance();
        // Cleared in memory only. The "hasRecord" store is kept, and save at exit writes the false
        // flag.
        settings.hasRecord = false;
        settings.lastState = null;
        GameView.getInstance().resetCounters();
        GameView.getInstance().clearFlags();
        for (int i = 0; i < gameRecords.length; ++i) {
            try {
                // Deleting a store that does not exist throws, and that case is ignored.
                RecordStore.deleteRecordStore(gameRecords[i]);
            }
            catch (Exception e) {
                // no such record yet
            }
        }
    }

    /**
     * At exit only the settings record is written.
     */
    public static void save() {
        // The other records go through saveRecord with their own type. None of them is written
        // here.
        getInstance().saveRecord("hasRecord", (byte)9);
    }

    public boolean hasRecord() {
        return hasRecord;
    }

    public void setModified(boolean modified) {
        hasRecord = modified;
    }

    public PlayerData getLastState() {
        // A new game's start state is built on first request and then kept.
        if (lastState == null) {
            lastState = PlayScreen.createStartState();
        }
        return lastState;
    }

    public void setLastState(PlayerData state) {
        lastState = state;
    }

    public void saveRecord(String name, byte type) {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The payload is built before the store is opened, so a failing writer leaves the
            // stored record untouched.
            writeRecord(type, out);
            out.close();
            byte[] data = bytes.toByteArray();
            rs = RecordStore.openRecordStore(name, true);
            // Each store holds one record. In a new store the first added record gets id 1, which
            // later saves overwrite.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        }
        catch (Exception e) {
            // A failed save is only logged. The store is still closed below.
            e.printStackTrace();
        }
        close(rs);
    }

    /**
     * A record that was never saved is skipped, leaving the current values.
     */
    public void loadRecord(String name, byte type) {
        RecordStore rs = null;
        try {
            // Opening with false throws when the store is missing, which lands in the catch and
            // skips the record.
            rs = RecordStore.openRecordStore(name, false);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Fields are assigned as they are read, so a record that ends early can leave its
                // first fields already replaced.
                readRecord(type, in);
                in.close();
            }
        }
        catch (Exception e) {
            // no such record yet
        }
        close(rs);
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * The payload of each record type; the readers below must mirror it.
     */
    private void writeRecord(byte type, DataOutputStream out) throws IOException {
        // Types: 1 events, 2 tasks, 3 bag, 4 titles, 5 flags, 6 counters, 9 settings. Any other
        // type writes an empty payload.
        switch (type) {
            case 1: {
                Registry.getInstance().writeEvents(out);
                break;
            }
            case 2: {
                Tasks.getInstance().writeTasks(out);
                break;
            }
            case 3: {
                ShopData.writeBag(out);
                break;
            }
            case 4: {
                ItemCatalog.getInstance().writeTitles(out);
                break;
            }
            case 5: {
                GameView.getInstance().writeFlags(out);
                break;
            }
            case 6: {
                GameView.getInstance().writeCounters(out);
                break;
            }
            case 9: {
                // Written as boolean, int, boolean. Case 9 of readRecord must read in this order.
                out.writeBoolean(hasRecord);
                out.writeInt(volume);
                out.writeBoolean(soundOn);
                break;
            }
        }
    }

    private void readRecord(byte type, DataInputStream in) throws IOException {
        switch (type) {
            case 1: {
                Registry.getInstance().readEvents(in);
                break;
            }
            case 2: {
                Tasks.getInstance().readTasks(in);
                break;
            }
            case 3: {
                ShopData.readBag(in);
                break;
            }
            case 4: {
                ItemCatalog.getInstance().readTitles(in);
                break;
            }
            case 5: {
                GameView.getInstance().readFlags(in);
                break;
            }
            case 6: {
                GameView.getInstance().readCounters(in);
                break;
            }
            case 9: {
                hasRecord = in.readBoolean();
                volume = in.readInt();
                soundOn = in.readBoolean();
                break;
            }
        }
    }
}
