package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** In play: the pause menu (continue, back to the main menu) and the "paused" notice after a hide. */
public class PauseMenuTest {
    @Test
    public void pauseContinueHideAndBackToTheMainMenu() {
        Play play = new Play();
        GameView2 view = play.view;
        play.newGame();
        assertTrue(GameView.getInstance().isBattleActive());
        // Key -6 is the left soft key and -7 the right one, as in every test here.
        play.tap(-6);
        play.frames(5);
        assertTrue("left soft opens the pause menu", view.pauseMenuShown);
        play.tap(-7);
        play.frames(5);
        assertFalse("back continues the game", view.pauseMenuShown);
        // Settings (row 2) and help (row 3) return to the pause menu, not to the main menu.
        play.tap(-6);
        play.frames(5);
        // State 9 is settings and 10 is help. The inner loop taps DOWN 11 - state times: twice for
        // settings, then once more from the settings row to help.
        for (int state = 9; state <= 10; state++) {
            for (int i = state; i <= 10; i++) {
                play.tap(view.getKeyCode(Canvas.DOWN));   // two rows down, then one
            }
            play.tap(-6);
            play.until(state, 50);
            play.frames(10);
            play.tap(-7);
            // State 8 is play with the pause menu over it.
            play.until(8, 100);
            assertTrue(view.pauseMenuShown);
        }
        play.tap(-7);
        play.frames(5);
        // Hidden and shown again: the game is paused under the "paused" notice, which only the
        // right soft key takes away (a left soft press would otherwise continue the game).
        view.onPause();
        view.onResume();
        assertTrue(view.pauseMenuShown);
        play.tap(-6);
        play.frames(5);
        assertTrue("the notice holds the pause menu", view.pauseMenuShown);
        play.tap(-7);
        play.frames(5);
        // Last entry: back to the main menu, confirmed.
        for (int i = 0; i < 4; i++) {
            play.tap(view.getKeyCode(Canvas.DOWN));
        }
        play.tap(-6);
        play.frames(5);
        assertTrue(view.confirmReturn);
        play.tap(-6);
        // State 5 is the main menu, after the confirmation.
        play.until(5, 300);
    }
}
