package game.logic;

/**
 * One script command: a type and its arguments. Types below 100 are run by GameView
 * (applyCommand/checkCommand), types from 100 up by the player (onEvent/runEvent).
 */
public class Command {
    public int type;
    /**
     * Neither constructor sets args, so it stays null until the caller fills it.
     */
    public int[] args;

    public Command() {
    }

    public Command(int type) {
        this.type = type;
    }

    // Script booleans are ints: 1 is true, anything else false.
    public static boolean toBool(int value) {
        return value == 1;
    }

    /**
     * The inverse of toBool: toBool(encodeFlag(b)) gives b back.
     */
    public static int encodeFlag(boolean flag) {
        return flag ? 1 : 0;
    }
}
