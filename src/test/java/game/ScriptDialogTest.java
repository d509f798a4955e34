package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.ui.TextBlock;
import engine.ui.TextRenderer;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The level script (/r13 m1_3.dlg): walking into the intro trigger opens mode 3 with the stage
 * sprite; the first OK finishes the page, the next turns it, BACK closes. Modes 1 (slide-in panel)
 * and 2 (pages turn by themselves) have no caller in the game; they are opened here as a script would.
 */
public class ScriptDialogTest {
    @Test
    public void introDialogThenSlideInAndAutoPages() throws Exception {
        Play play = new Play();
        play.newGame();
        GameView game = GameView.getInstance();
        LevelMapView script = game.levelMapView;
        int right = play.view.getKeyCode(Canvas.RIGHT);
        play.view.keyPressed(right);
        for (int i = 0; i < 100 && !script.isActive(); i++) {
            play.frame();
        }
        play.view.keyReleased(right);
        assertTrue("the intro opens at x 96", script.isActive() && script.isModeOpen());
        assertFalse("and holds the play", game.isBattleActive());
        java.lang.reflect.Field sprite = LevelMapView.class.getDeclaredField("stageSprite");
        sprite.setAccessible(true);
        assertNotNull("npc1 stands beside the text", sprite.get(script));
        TextRenderer text = Panel.getInstance().defaultPalette;
        TextBlock page = text.getContent();
        assertFalse("the page is still typing", text.isComplete());
        play.tap(-6);
        assertTrue(text.isComplete());
        assertSame(page, text.getContent());
        play.tap(-6);
        assertNotSame("the next OK turns the page", page, text.getContent());
        play.tap(-7);
        assertFalse("BACK closes", script.isActive());
        for (int i = 0; i < 50 && game.getState() != 9; i++) {
            play.frame();
        }
        assertEquals("the task hint follows the intro", 9, game.getState());
        play.answerHint();
        assertTrue(game.isBattleActive());

        // Mode 2 does not hold the play and closes after its pages.
        assertTrue(game.openLevelEntry(12, (byte) 2));
        assertFalse(script.isModeOpen());
        page = null;
        int pages = 0;
        for (int i = 0; i < 300 && script.isActive(); i++) {
            play.frame();
            if (text.getContent() != page) {
                page = text.getContent();
                pages++;
            }
        }
        assertFalse(script.isActive());
        assertEquals("both pages shown", 2, pages);

        // Mode 1 slides in, shows its text once in place, and slides out when finished.
        TextRenderer panelText = Panel.getInstance().highlightPalette;
        assertTrue(game.openLevelEntry(11, (byte) 1));
        play.frames(60);
        assertNotNull(panelText.getContent());
        play.tap(-6);
        assertTrue("OK leaves only by an arrow, and none is set", script.isActive());
        game.finishLevel();
        play.frames(60);
        assertFalse(script.isActive());
        assertFalse("an unknown id opens nothing", game.openLevelEntry(999, (byte) 3));
    }
}
