package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Level 1_3: the player walks, runs after a double tap (and brakes), jumps, double-jumps (landing
 * in a crouch) onto the ladder, walks onto the stone, stops at its edge (the ledge) and hops down.
 */
public class PlayerMovesTest {
    private Play play;
    private PlayScreen player;

    @Test
    public void walkRunJumpClimbAndHopDown() {
        play = new Play();
        play.newGame();
        player = World.getInstance().player;
        int up = play.view.getKeyCode(Canvas.UP);
        int left = play.view.getKeyCode(Canvas.LEFT);
        play.walkTo(150, 300);
        // A tap and then a press of the same arrow is a double tap: dash (14), then run (15) after
        // 12 frames, then brake (17) on release.
        play.tap(left);
        play.view.keyPressed(left);
        play.frame();
        assertEquals("dash", 14, player.currentAction());
        play.frames(12);
        assertEquals("run", 15, player.currentAction());
        play.view.keyReleased(left);
        play.frame();
        assertEquals("brake", 17, player.currentAction());
        play.frames(20);
        assertTrue(player.getX() < 60);
        play.tap(up);
        assertEquals(11, player.currentAction());
        // A single jump from the floor peaks at feet y 230 and lands standing (action 1).
        assertEquals(230, highestUntilLanded(1));
        play.walkTo(300, 300);                  // the hint on the way breaks the wall
        play.tap(up);
        play.frames(3);
        play.tap(up);
        assertEquals("double jump", 77, player.currentAction());
        // The double jump peaks at 183 and lands in the crouch (32) at y 208, on a ladder.
        assertEquals(183, highestUntilLanded(32));
        assertEquals(208, player.getY());
        assertTrue(Stage.get().ladders.contains(player.feetMatch));
        play.walkTo(390, 100);
        play.frames(10);                        // (the arrow at once again would be a double tap)
        assertEquals("ledge", 124, player.currentAction());
        play.tap(play.view.getKeyCode(Canvas.RIGHT));
        highestUntilLanded(1);
        // Hopping down from the ledge lands at y 272.
        assertEquals(272, player.getY());
    }

    // Runs frames until the player lands in the action given; returns the highest feet y.
    private int highestUntilLanded(int landing) {
        int top = player.getY();
        // Stops when the play state is 1 again, at most 60 frames.
        for (int i = 0; i < 60 && player.getPlayState() != 1; i++) {
            play.frame();
            // y grows downward, so the smallest y is the highest point.
            top = Math.min(top, player.getY());
        }
        assertEquals(landing, player.currentAction());
        return top;
    }
}
