package game;

import game.data.ActorConfig;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The /r15 tables read once by the main-menu loading bar. Every file has the same layout: short
 * rows, short columns, then per row a UTF name and that many ints. The reader names are the ones
 * GameView2 calls; the fields are named after the files they hold.
 */
public class DataTables {
    private static DataTables instance;
    public String[] systemNames;
    public int[][] system;
    public String[] playerTypeNames;
    public int[][] playerType;
    public ActorConfig[] players;
    public String[] bossTypeNames;
    public int[][] bossType;
    public String[] enemyTypeNames;
    public int[][] enemyType;
    public String[] enemyDataNames;
    public int[][] enemyData;
    public String[] enemyGroupNames;
    public int[][] enemyGroup;
    public String[] enemyFactoryNames;
    public int[][] enemyFactory;
    public String[] dataDeployNames;
    public int[][] dataDeploy;
    public String[] buffDataNames;
    public int[][] buffData;
    public String[] hurtDataNames;
    public int[][] hurtData;
    public String[] conditionDataNames;
    public int[][] conditionData;
    public String[] conditionGroupDataNames;
    public int[][] conditionGroupData;
    public String[] actionDataNames;
    public int[][] actionData;
    public String[] lianJiDataNames;
    public int[][] lianJiData;

    public static DataTables getInstance() {
        if (instance == null) {
            instance = new DataTables();
        }
        return instance;
    }

    /** Reads one table; the row names go into names[0]. */
    private static int[][] readTable(DataInputStream in, String[][] names) throws IOException {
        int rows = in.readShort();
        int columns = in.readShort();
        int[][] table = new int[rows][columns];
        names[0] = new String[rows];
        for (int i = 0; i < rows; ++i) {
            names[0][i] = in.readUTF();
            for (int j = 0; j < columns; ++j) {
                table[i][j] = in.readInt();
            }
        }
        return table;
    }

    /** system.std: the stage sprites of the dialogs (name, id, frame). */
    public void readEnemies(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        system = readTable(in, names);
        systemNames = names[0];
    }

    /** playerType.std: one ActorConfig per row, [0] is the player; they become World.configs. */
    public void readPlayers(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        playerType = readTable(in, names);
        playerTypeNames = names[0];
        players = new ActorConfig[playerType.length];
        for (int i = 0; i < playerType.length; ++i) {
            players[i] = new ActorConfig(playerType[i]);
        }
        // The world's actors use these rows from the main menu on.
        World.getInstance().configs = players;
    }

    /** bossType.std. */
    public void readBosses(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        bossType = readTable(in, names);
        bossTypeNames = names[0];
    }

    /** enemyType.std. */
    public void readEnemyData(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        enemyType = readTable(in, names);
        enemyTypeNames = names[0];
    }

    /** enemyData.std. */
    public void readHurts(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        enemyData = readTable(in, names);
        enemyDataNames = names[0];
    }

    /** enemyGroup.std. */
    public void readConditions(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        enemyGroup = readTable(in, names);
        enemyGroupNames = names[0];
    }

    /** enemyFactory.std. */
    public void readConditionGroups(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        enemyFactory = readTable(in, names);
        enemyFactoryNames = names[0];
    }

    /** dataDeploy.std. */
    public void readPropTypes(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        dataDeploy = readTable(in, names);
        dataDeployNames = names[0];
    }

    /** BuffData.std. */
    public void readBuffs(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        buffData = readTable(in, names);
        buffDataNames = names[0];
    }

    /** HurtData.std. */
    public void readHurtData(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        hurtData = readTable(in, names);
        hurtDataNames = names[0];
    }

    /** LConditionData.std. */
    public void readActions(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        conditionData = readTable(in, names);
        conditionDataNames = names[0];
    }

    /** LConditionGroupData.std. */
    public void readPackages(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        conditionGroupData = readTable(in, names);
        conditionGroupDataNames = names[0];
    }

    /** ActionData.std. */
    public void readPackageGroups(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        actionData = readTable(in, names);
        actionDataNames = names[0];
    }

    /** LianJiData.std (combo data). */
    public void readDataDeploy(DataInputStream in) throws IOException {
        String[][] names = new String[1][];
        lianJiData = readTable(in, names);
        lianJiDataNames = names[0];
    }
}
