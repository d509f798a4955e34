package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.scene.Entity;
import game.scene.PlayScreen;
import game.world.Boss;

import java.util.Hashtable;

import org.junit.Test;

/**
 * The HUD's touch buttons work when tapped: the task button opens the task page; on 2_1 (mode 2)
 * the dodge button dodges back and the fly-kick button starts the charged attack (state 18),
 * whose hit on the boss shows its effect and shakes the screen.
 */
public class HudTest {
    private Play play;

    private void tapButton(int area) {
        int[] rect = PointerZones.areas[area];
        play.view.pointerPressed(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        play.frame();
    }

    @Test
    public void touchButtons() {
        play = new Play();
        play.newGame();
        tapButton(0);
        play.frames(5);
        assertEquals("task page", 22, GameView.getInstance().getState());
        for (int i = 0; i < 20 && !GameView.getInstance().isBattleActive(); i++) {
            play.tap(-7);
        }
        play.throughTheDoor();
        PlayScreen player = World.getInstance().player;
        tapButton(2);
        assertEquals("back dodge", 82, player.currentAction());
        Boss boss = World.getInstance().boss;
        play.walkTo(boss.getX() - 150, 200);
        for (int i = 0; i < 600 && (player.power.getValue() < 6 || boss.getX() - player.getX() > 70); i++) {
            play.frame();                               // power comes back by itself; the boss comes
        }
        tapButton(4);
        assertEquals("charged attack", 18, GameView.getInstance().getState());
        for (int i = 0; i < 100 && GameView.getInstance().getState() == 18; i++) {
            play.frame();
        }
        assertNotNull("hit effect", EffectManager.getInstance().find(0, 0));
        Hashtable scrolls = new Hashtable();
        for (int i = 0; i < 10; i++) {
            play.frame();
            scrolls.put(new Integer(Entity.map.getScrollY()), "");
        }
        assertTrue("the screen shakes", scrolls.size() > 1);
    }
}
