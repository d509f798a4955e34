/*
 * Walks the player of level 1_3 into the closed gate, then pulls the lever with DOWN and walks on
 * through. Holding RIGHT for 40 frames must leave him stopped at x 542 with the gate still shut.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.objects.Door;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Level 1_3: the closed gate stops the player until OK (DOWN) at the lever pulls it and the gate opens. */
public class LeverGateTest {
    @Test
    public void theLeverOpensTheGate() {
        Play play = new Play();
        play.newGame();
        PlayScreen player = World.getInstance().player;
        Stage stage = Stage.get();
        Door gate = (Door) stage.findObject(Stage.GATE, 2);
        play.walkTo(425, 600);
        play.hold(play.view.getKeyCode(Canvas.RIGHT), 40);
        assertEquals("stopped by the gate", 542, player.getX());
        assertFalse(gate.isOpen());
        // The player walks back to the lever, left of the gate, before pressing DOWN.
        play.walkTo(440, 100);
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        // Action 26 must be the current action straight after the tap.
        assertEquals("pulls the lever", 26, player.currentAction());
        assertTrue(gate.isOpen());
        play.walkTo(600, 100);
    }
}
