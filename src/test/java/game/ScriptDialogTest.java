package game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import engine.ui.TextBlock;
import engine.ui.TextRenderer;
import game.logic.Command;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The level script (/r13 m1_3.dlg): walking into the intro trigger opens mode 3 with the stage
 * sprite; the first OK finishes the page, the next turns it, BACK closes. A script's wait (command
 * 113) holds the sequence for its count of frames.
 */
public class ScriptDialogTest {
    @Test
    public void introDialog() throws Exception {
        Play play = new Play();
        play.newGame();
        GameView game = GameView.getInstance();
        LevelMapView script = game.levelMapView;
        int right = play.view.getKeyCode(Canvas.RIGHT);
        // Holds right until the intro trigger opens the script, at most 100 frames.
        play.view.keyPressed(right);
        for (int i = 0; i < 100 && !script.isActive(); i++) {
            play.frame();
        }
        play.view.keyReleased(right);
        assertTrue("the intro opens at x 96", script.isActive() && script.isModeOpen());
        assertFalse("and holds the play", game.isBattleActive());
        // stageSprite is private, so it is read by reflection.
        java.lang.reflect.Field sprite = LevelMapView.class.getDeclaredField("stageSprite");
        sprite.setAccessible(true);
        assertNotNull("npc1 stands beside the text", sprite.get(script));
        TextRenderer text = Panel.getInstance().defaultPalette;
        TextBlock page = text.getContent();
        assertFalse("the page is still typing", text.isComplete());
        // The first OK only finishes the typing, so the same page stays.
        play.tap(-6);
        assertTrue(text.isComplete());
        assertSame(page, text.getContent());
        play.tap(-6);
        assertNotSame("the next OK turns the page", page, text.getContent());
        play.tap(-7);
        assertFalse("BACK closes", script.isActive());
        PlayScreen player = World.getInstance().player;
        Command wait = new Command(113);
        // A wait of 3 frames: runEvent reports false twice and true on the third call.
        wait.args = new int[] {3};
        player.onEvent(wait);                   // as Stage applies a command, then checks it each frame
        assertFalse(player.runEvent(wait));
        assertFalse(player.runEvent(wait));
        assertTrue("done on the third frame", player.runEvent(wait));
    }
}
