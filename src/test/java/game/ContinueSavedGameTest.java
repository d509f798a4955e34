package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * With a saved game: Continue opens the saved stage; New game asks first
 * (dialog 1), where "no" keeps the save and "yes" starts over.
 */
public class ContinueSavedGameTest {
    private Play play;

    private void toMainMenu() {
        play.toMainMenu();
    }

    private void intoPlay() {
        // State 8 is reached first. The loading screen then waits for a key, hence the FIRE loop.
        play.until(8, 200);
        for (int i = 0; i < 300 && !GameView.getInstance().isBattleActive(); i++) {
            play.tapFire();
        }
        assertTrue(GameView.getInstance().isBattleActive());
    }

    /** Pause menu, last entry, confirmed: the game is saved and the main menu shows. */
    private void backToMainMenu() {
        // The pause menu is opened, moved four rows down to its last entry, picked, and then
        // confirmed.
        play.tap(-6);
        play.frames(5);
        for (int i = 0; i < 4; i++) {
            play.tap(play.view.getKeyCode(Canvas.DOWN));
        }
        play.tap(-6);
        play.frames(5);
        play.tap(-6);
        play.until(5, 300);
    }

    @Test
    public void continueThenNewGameOverTheSave() {
        play = new Play();
        toMainMenu();
        play.tap(-6);                           // new game, no save yet: no question
        intoPlay();
        backToMainMenu();
        assertTrue(Settings.getInstance().hasRecord());
        // One row down from new game is continue.
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        play.tap(-6);                           // continue
        intoPlay();
        // The save holds stage 1, sub-stage 3, which is level 1_3.
        assertEquals(1, GameView.getInstance().stageIndex);
        assertEquals(3, GameView.getInstance().subStageIndex);
        backToMainMenu();
        play.tap(-6);                           // new game over a save asks
        // New game over a save opens the question (dialog state 31).
        play.until(31, 50);
        // -7 means no: the main menu returns and the save is kept.
        play.tap(-7);
        play.until(5, 50);
        assertTrue(Settings.getInstance().hasRecord());
        play.tap(-6);
        play.until(31, 50);
        // -6 means yes: a new game starts and the save is cleared once play begins.
        play.tap(-6);
        intoPlay();
        assertFalse("the save is cleared", Settings.getInstance().hasRecord());
    }
}
