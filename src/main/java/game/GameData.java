package game;

import game.data.SpriteInfo;
import game.record.Registry;

/**
 * The game's shared instance data: the story switches (the event values of the Registry) and the
 * dialog stage sprites of system.std. The static texts are in Config.
 */
public class GameData {
    private static GameData instance;

    /** A story switch: on while its event value is not 0. */
    public static class Switch {
        public int id;

        public Switch(int id) {
            this.id = id;
        }

        public boolean isOn() {
            // The registry is read on every call, so a switch shows the current value, not the
            // value when it was made.
            return Registry.getInstance().getValue(id) != 0;
        }
    }

    public static GameData getInstance() {
        if (instance == null) {
            instance = new GameData();
        }
        return instance;
    }

    public Switch getSwitch(int id) {
        // A new object comes back on each call.
        return new Switch(id);
    }

    /** The system.std row whose first column is the id: name and frame. */
    public SpriteInfo getSpriteInfo(int id) {
        DataTables tables = DataTables.getInstance();
        // This needs system.std read first, or system is null. The first row with the id wins, and
        // null comes back when no row has it.
        for (int i = 0; i < tables.system.length; ++i) {
            if (tables.system[i][0] == id) {
                return new SpriteInfo(tables.systemNames[i], tables.system[i][1]);
            }
        }
        return null;
    }
}
