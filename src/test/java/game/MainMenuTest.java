package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The main menu: continue without a save, settings, help, about, exit and more games, new game. */
public class MainMenuTest {
    private Play play;

    private void down(int n) {
        for (int i = 0; i < n; i++) {
            play.tap(play.view.getKeyCode(Canvas.DOWN));
        }
    }

    /** Picks the entry n rows below the current one and waits for the state it opens. */
    private void choose(int n, int state) {
        // Rows are counted from the cursor, and the menu wraps round at its ends.
        down(n);
        play.tap(-6);
        play.until(state, 100);
    }

    private void back() {
        play.frames(10);
        play.tap(-7);
        // Each screen returns to the main menu (state 5) with -7.
        play.until(5, 200);
    }

    @Test
    public void everyEntryOpensAndReturns() {
        play = new Play();
        play.toMainMenu();
        // Order: new game, continue, more games, settings, help, about, exit.
        choose(1, 31);          // continue without a saved game: the notice
        play.tap(-6);
        play.until(5, 50);
        // Two rows down from continue is settings. One LEFT lowers the volume from 60 to 40.
        choose(2, 9);           // settings: volume row, one step down from 60
        play.frames(10);
        down(1);
        play.tap(play.view.getKeyCode(Canvas.LEFT));
        back();
        assertEquals(40, Settings.volume);
        choose(1, 10);          // help, paged with RIGHT
        play.frames(10);
        play.tap(play.view.getKeyCode(Canvas.RIGHT));
        back();
        choose(1, 11);          // about: the text scrolls up by itself
        play.frames(30);
        assertTrue(Panel.getInstance().view.getScrollY() < Panel.getInstance().view.getBounds().y);
        back();
        // On the exit question (state 33), the left key -6 means no.
        choose(1, 33);          // exit asks; the left key (no) returns
        play.tap(-6);
        play.until(5, 200);
        // Three rows down from exit (row 6) wraps round the seven rows to row 2.
        choose(3, 33);          // more games (wraps round to row 2); back returns
        play.tap(-7);
        play.until(5, 200);
        // Five rows down from row 2 wraps round to row 0, new game.
        choose(5, 8);           // new game (wraps round to row 0) enters play
    }
}
