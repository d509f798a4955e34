/*
 * Starts a new game from the main menu and checks the loading screen and the level it loads.
 * System.err is captured while the loading frames run, so a failed resource read, reported with
 * "loadResource", fails the test; the finally block restores the stream even when an assertion
 * throws. After the key press it checks the map size, the player's entry position and health, the
 * camera and the object counts.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import engine.core.Rect;
import game.scene.PlayScreen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * New game: GameView's loading screen (state 1) goes 0-100 % one step a frame and waits for a
 * key; then level 1_3 plays with its map, camera and objects, the player at entry 1.
 */
public class LevelLoadTest {
    @Test
    public void newGameLoadsTheFirstLevel() {
        Play play = new Play();
        play.toMainMenu();
        play.tap(-6);
        play.until(8, 200);
        GameView game = GameView.getInstance();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // Starts from the percent already reached when state 8 ended, and each frame must add
            // exactly 5: 0, 5, ... 95, then 100 after the last frame.
            for (int percent = game.loadPercent; percent < 100; percent += 5) {
                assertEquals(1, game.getState());
                assertEquals(percent, game.loadPercent);
                play.frame();
            }
            // These extra frames show that state 1 stays at 100 % until a key comes.
            play.frames(30);
        } finally {
            System.setErr(old);
        }
        assertFalse(err.toString(), err.toString().contains("loadResource"));
        assertEquals("waits for a key", 1, game.getState());
        assertEquals(100, game.loadPercent);
        play.tapFire();
        play.frames(20);
        assertEquals(2, game.getState());
        assertTrue(game.isBattleActive());
        assertEquals(20, game.mapView.getRowCount());
        assertEquals(60, game.mapView.getColumnCount());
        assertNotNull(game.mapView.getView());
        PlayScreen player = World.getInstance().player;
        assertEquals(40, player.getX());
        assertEquals("full config health", World.getInstance().configs[0].startHealth, player.health.getValue());
        // The map one pixel below the player's feet must be solid.
        assertTrue("standing on the ground", game.mapView.isSolid(player.getX(), player.getY() + 1));
        Rect view = game.mapView.getView().getBounds();
        assertTrue("the camera shows the player", view.x <= player.getX() && player.getX() < view.x + view.width
                && view.y < player.getY() && player.getY() <= view.y + view.height);
        assertEquals(1, World.getInstance().enemies.size());
        assertEquals(1, Stage.get().savePoints.size());
    }
}
