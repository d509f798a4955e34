package game;

import game.data.ActorConfig;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The /r15 tables read once by the main-menu loading bar. Every file has the same layout: short
 * rows, short columns, then per row a UTF name and that many ints. The reader names are the ones
 * GameView2 calls; only system.std and playerType.std are kept, the others are read and dropped.
 */
public class DataTables {
    private static DataTables instance;
    public String[] systemNames;
    public int[][] system;
    public int[][] playerType;
    public ActorConfig[] players;

    public static DataTables getInstance() {
        if (instance == null) {
            instance = new DataTables();
        }
        return instance;
    }

    /** Reads one table; the row names go into names[0]. */
    private static int[][] readTable(DataInputStream in, String[][] names) throws IOException {
        // Both counts are signed shorts. A negative count makes the array allocation throw
        // NegativeArraySizeException.
        int rows = in.readShort();
        int columns = in.readShort();
        int[][] table = new int[rows][columns];
        // The names come back through the one-element array, so the caller gets them beside the
        // returned table.
        names[0] = new String[rows];
        for (int i = 0; i < rows; ++i) {
            names[0][i] = in.readUTF();
            for (int j = 0; j < columns; ++j) {
                // For example, 2 rows of 3 columns read 2 UTF strings and 6 ints, with the name
                // first on each row.
                table[i][j] = in.readInt();
            }
        }
        return table;
    }

    /** system.std: the stage sprites of the dialogs (name, id, frame). */
    public void readEnemies(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        // systemNames and system keep the same length and are indexed together by
        // GameData.getSpriteInfo.
        system = readTable(in, names);
        systemNames = names[0];
    }

    /** playerType.std: one ActorConfig per row, [0] is the player; they become World.configs. */
    public void readPlayers(DataInputStream in) throws IOException {
        // The row names of this table are dropped.
        playerType = readTable(in, new String[1][]);
        players = new ActorConfig[playerType.length];
        // Rows are kept in file order, so players[0] stays the player.
        for (int i = 0; i < playerType.length; ++i) {
            players[i] = new ActorConfig(playerType[i]);
        }
        // The world's actors use these rows from the main menu on.
        World.getInstance().configs = players;
    }

    /** bossType.std. */
    public void readBosses(DataInputStream in) throws IOException {
        // This and the readers below read the whole table only to get through the file. Nothing is
        // kept.
        readTable(in, new String[1][]);
    }

    /** enemyType.std. */
    public void readEnemyData(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** enemyData.std. */
    public void readHurts(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** enemyGroup.std. */
    public void readConditions(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** enemyFactory.std. */
    public void readConditionGroups(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** dataDeploy.std. */
    public void readPropTypes(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** BuffData.std. */
    public void readBuffs(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** HurtData.std. */
    public void readHurtData(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** LConditionData.std. */
    public void readActions(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** LConditionGroupData.std. */
    public void readPackages(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** ActionData.std. */
    public void readPackageGroups(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }

    /** LianJiData.std (combo data). */
    public void readDataDeploy(DataInputStream in) throws IOException {
        readTable(in, new String[1][]);
    }
}
