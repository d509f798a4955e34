package game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import game.scene.Entity;
import game.scene.PlayScreen;
import game.world.Boss;

import java.util.Hashtable;

import org.junit.Test;

/**
 * On 2_1 (mode 2) the fly-kick touch button starts the charged attack, whose hit on the boss shows
 * its effect and shakes the screen.
 */
public class HudTest {
    @Test
    public void flyKickButtonHitShowsItsEffectAndShakes() {
        Play play = new Play();
        play.newGame();
        play.throughTheDoor();
        PlayScreen player = World.getInstance().player;
        Boss boss = World.getInstance().boss;
        play.walkTo(boss.getX() - 150, 200);
        // This waits until power reaches 6 and the boss is within 70 px. Both are needed before
        // the fly kick can land.
        for (int i = 0; i < 600 && (player.power.getValue() < 6 || boss.getX() - player.getX() > 70); i++) {
            play.frame();                               // power comes back by itself; the boss comes
        }
        // Zone 4 is pressed at its center, so the press falls inside the zone.
        int[] rect = PointerZones.areas[4];
        play.view.pointerPressed(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
        play.frame();
        // State 18 lasts while the charged attack runs.
        for (int i = 0; i < 100 && GameView.getInstance().getState() == 18; i++) {
            play.frame();
        }
        assertNotNull("hit effect", EffectManager.getInstance().find(0, 0));
        Hashtable scrolls = new Hashtable();
        for (int i = 0; i < 10; i++) {
            play.frame();
            // Each distinct vertical scroll value is recorded. More than one value means the
            // screen shook.
            scrolls.put(new Integer(Entity.map.getScrollY()), "");
        }
        assertTrue("the screen shakes", scrolls.size() > 1);
    }
}
