package game;

import game.screen.MenuButton;

/**
 * The touch areas of play, each {x, y, width, height}: 0 task (code 102), 1 unused, 2 dodge (104),
 * 3 combo (105), 4 fly kick (106). The dodge area follows its button on boss levels.
 */
public class PointerZones {

    /**
     * Rows are indexed by area number, and each row starts as {0, 0, 0, 0} until set.
     */
    public static int[][] areas = new int[5][4];

    // The buttons that show a press on the dodge, combo and fly-kick areas.
    public static MenuButton dodgeButton;
    public static MenuButton comboButton;
    public static MenuButton kickButton;
}
