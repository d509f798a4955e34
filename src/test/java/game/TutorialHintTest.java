package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Level 1_3 teaches: the intro is followed by the task hint (8), which key 0 answers with the task
 * briefing (state 22); walking up to the wall shows hint 1 (GameView state 9), up to the chest
 * hint 2; FIRE (the confirm key the texts name) learns them. Key 0 in play opens the briefing too.
 */
public class TutorialHintTest {
    private Play play;

    @Test
    public void hintsAndTaskBriefing() {
        play = new Play();
        play.newGame();
        GameView game = GameView.getInstance();
        assertTrue("the task hint after the intro", play.walkToHint() < 200);
        // The left soft key does not answer the task hint, which waits for key 0.
        play.tap(-6);
        assertEquals("it waits for key 0", 9, game.getState());
        play.tap(Canvas.KEY_NUM0);
        assertEquals(22, game.getState());
        play.frames(20);
        play.tap(-7);
        play.frames(20);
        assertTrue("the wall at 240", play.walkToHint() < 240);
        assertFalse(game.getHintFlag((byte) 1));
        play.tapFire();
        // Once the hint is answered, the game is back in play (state 2).
        assertEquals("FIRE (the confirm key) learns it", 2, game.getState());
        assertTrue(game.getHintFlag((byte) 1));
        play.frames(20);
        assertTrue("the chest at 360", play.walkToHint() < 360);
        play.tapFire();
        assertTrue(game.getHintFlag((byte) 2));
        // These frames go past the chest. The learned hint does not show again.
        play.frames(30);
        assertEquals("a learned hint is not shown again", 2, game.getState());

        // Key 0 in play opens the task briefing without a hint.
        play.tap(Canvas.KEY_NUM0);
        assertEquals(22, game.getState());
        assertEquals("task 0, one page", 1, game.pageCount());
        play.frames(20);
        play.tap(-7);
        play.frames(20);
        assertTrue(game.isBattleActive());
    }
}
