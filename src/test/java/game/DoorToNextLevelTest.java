package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * OK (DOWN) at the door of 1_3 saves the game for the level it leads to (Continue opens 2_1), shows
 * the "level recorded" notice (state 5) and loads 2_1: the player stands at its entry with the
 * coins he had, and its entry script switches him to mode 2.
 */
public class DoorToNextLevelTest {
    @Test
    public void theDoorSavesAndLeadsToTwoOne() {
        Play play = new Play();
        play.newGame();
        GameView game = GameView.getInstance();
        int down = play.view.getKeyCode(Canvas.DOWN);
        play.walkTo(425, 600);
        play.tap(down);                         // the lever opens the gate
        play.walkTo(915, 600);
        int coins = World.getInstance().player.coins.getValue();
        // No save exists before the door is used.
        assertFalse(Settings.getInstance().hasRecord());
        // OK (DOWN) is pressed at the door.
        play.tap(down);
        assertEquals("level recorded", 5, game.getState());
        // The save is already written while the notice shows, before 2_1 loads.
        assertTrue("saved first", Settings.getInstance().hasRecord());
        assertEquals("Continue opens stage 2", 2, game.continueStage);
        // The loop ends only once stage 2 is in play, not when 1_3 is still active.
        for (int i = 0; i < 400 && !(game.stageIndex == 2 && game.isBattleActive()); i++) {
            play.tapFire();                     // the loading screen waits for a key
        }
        assertEquals(1, game.subStageIndex);
        PlayScreen player = World.getInstance().player;
        // The player stands at 2_1's entry, at an x of 64.
        assertEquals(64, player.getX());
        assertEquals(coins, player.coins.getValue());
        // The entry script runs during the first frames of the level.
        play.frames(5);
        assertEquals(2, PlayScreen.playMode);
    }
}
