package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.record.Tasks;
import game.shop.ItemCell;
import game.shop.MenuScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The door of 1_3 saves the game (records 6, 1, 2, 3, 4, 5, then 9). After the MIDlet is closed
 * and started again, Continue opens the saved level 2_1 with the learned hints, the bag and the
 * task that were saved, and the new game's health.
 */
public class SavedGameRestartTest {
    @Test
    public void theDoorSaveSurvivesARestart() throws Exception {
        Play play = new Play();
        play.newGame();
        play.walkToHint();                      // the task hint, whose key opens task 0's page
        play.answerHint();
        GameView game = GameView.getInstance();
        // Stand-ins for a purchase and a new task, which the shop and the script would make.
        ItemCell cell = MenuScreen.getInstance().bagGrid.cells.get(0);
        cell.setId(1);
        cell.setValue(2);
        Tasks.getInstance().current = 1;
        play.throughTheDoor();                  // the wall and chest hints are learned on the way
        assertEquals(2, game.stageIndex);

        // A new MIDlet starts from the class defaults; only the records are kept.
        game.resetCounters();
        game.clearFlags();
        Tasks.getInstance().reset();
        // The title image and the Settings instance are cleared so the new MIDlet loads them
        // again, and Settings reads the records.
        java.lang.reflect.Field title = GameView2.class.getDeclaredField("titleImage");
        title.setAccessible(true);
        title.set(null, null);
        java.lang.reflect.Field settings = Settings.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        play = play.restart();
        play.toMainMenu();
        assertTrue(Settings.getInstance().hasRecord());
        // Continue is one row below New game.
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        play.tap(-6);                           // Continue
        play.until(8, 200);
        for (int i = 0; i < 300 && !game.isBattleActive(); i++) {
            play.tapFire();
        }
        assertEquals(2, game.stageIndex);
        assertEquals(1, game.subStageIndex);
        // Health is not in the records, so the maximum is the start health of config 0.
        assertEquals("the records hold no health: a new game's", World.getInstance().configs[0].startHealth, World.getInstance().player.health.getMax());
        assertTrue(game.getHintFlag((byte) 1) && game.getHintFlag((byte) 2));
        cell = MenuScreen.getInstance().bagGrid.cells.get(0);
        assertEquals(1, cell.getId());
        assertEquals(2, cell.getCount());
        assertEquals(1, Tasks.getInstance().current);
    }
}
