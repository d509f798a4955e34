package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.objects.Door;
import game.objects.Pickup;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Level 1_3: the wall and the chest on the way break at the keys of their tutorial hints, the
 * chest's coins are picked up; the closed gate stops the player until OK (DOWN) at the lever pulls
 * it and the gate opens.
 */
public class LeverAndChestTest {
    @Test
    public void breakWallAndChestThenPullTheLever() {
        Play play = new Play();
        play.newGame();
        PlayScreen player = World.getInstance().player;
        Stage stage = Stage.get();
        Pickup wall = (Pickup) stage.shops.elementAt(0);
        Pickup chest = (Pickup) stage.chests.elementAt(0);
        Door gate = (Door) stage.findObject(Stage.GATE, 2);
        play.walkTo(425, 600);
        assertTrue(wall.isRemoved() && chest.isRemoved());
        assertEquals("the chest's coins", 50, player.coinList.getValue());

        play.hold(play.view.getKeyCode(Canvas.RIGHT), 40);
        assertEquals("stopped by the gate", 542, player.getX());
        assertFalse(gate.isOpen());
        play.walkTo(440, 100);
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        assertEquals("pulls the lever", 26, player.currentAction());
        assertTrue(gate.isOpen());
        play.walkTo(600, 100);
    }
}
