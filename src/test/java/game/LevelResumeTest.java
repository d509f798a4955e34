package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Restarting the level already loaded takes the resume path (GameView state 20): it keeps the
 * loaded map, rebuilds the level's objects 0-100 % one step a frame without waiting for a key, and
 * puts the player back at the entry.
 */
public class LevelResumeTest {
    @Test
    public void restartingTheStageReloadsTheLoadedLevel() {
        Play play = new Play();
        play.toMainMenu();
        play.tap(-6);
        play.until(8, 200);
        GameView game = GameView.getInstance();
        for (int i = 0; i < 300 && !game.isBattleActive(); i++) {
            play.tapFire();
        }
        int right = play.view.getKeyCode(Canvas.RIGHT);
        // RIGHT is held for 20 frames so the player moves away from the entry at x 40.
        play.view.keyPressed(right);
        play.frames(20);
        play.view.keyReleased(right);
        for (int i = 0; i < 300 && !game.isBattleActive(); i++) {
            // -6 also closes any script dialog that opened on the way.
            play.tap(-6);                       // a script dialog may have opened on the way
        }
        assertTrue(World.getInstance().player.getX() > 40);
        MapView map = game.mapView;
        play.tap(-6);                           // pause menu, row 1: restart the stage
        play.frames(5);
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        play.tap(-6);
        // The state is given up to 10 frames to switch to 20.
        for (int i = 0; i < 10 && game.getState() != 20; i++) {
            play.frame();                       // the button's press runs first
        }
        // The resume path starts at 0 % and never waits for a key.
        for (int percent = 0; percent < 100; percent += 5) {
            assertEquals(20, game.getState());
            assertEquals(percent, game.loadPercent);
            play.frame();
        }
        play.frames(20);
        assertEquals(2, game.getState());
        assertTrue(game.isBattleActive());
        // The level is restarted with the same map object.
        assertSame("the map is kept", map, game.mapView);
        assertEquals(40, World.getInstance().player.getX());
        assertEquals(1, World.getInstance().enemies.size());
    }
}
