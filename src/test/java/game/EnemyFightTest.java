package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.scene.PlayScreen;
import game.world.Enemy;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Level 1_3's enemy patrols, comes at the player in sight and, after the tutorial's dodge hint
 * (touch: hint 9, learned on the dodge button), strikes; the player's FIRE hurts it
 * (a floating number and sparks) and kills it for score; its coins lie where it fell until the
 * player walks over them.
 */
public class EnemyFightTest {
    @Test
    public void fightTheEnemyAndPickUpItsCoins() {
        Play play = new Play();
        play.newGame();
        PlayScreen player = World.getInstance().player;
        Enemy enemy = (Enemy) World.getInstance().enemies.elementAt(0);
        // The enemy's starting x is kept so the patrol can be detected later.
        int home = enemy.getX();
        play.walkTo(440, 600);
        play.tap(play.view.getKeyCode(Canvas.DOWN));    // the lever opens the gate
        // The enemy moves while the player pulls the lever.
        assertTrue("it patrols", enemy.getX() != home);
        play.walkTo(600, 300);
        for (int i = 0; i < 400 && GameView.getInstance().getState() != 9; i++) {
            play.frame();
        }
        assertEquals("in the tutorial its first strike waits for the dodge hint", 9, GameView.getInstance().getState());
        // The enemy does no damage before the hint.
        assertEquals(player.health.getMax(), player.health.getValue());
        play.answerHint();
        // Answering the hint performs the dodge, which is action 82.
        assertEquals("the dodge button dodges back", 82, player.currentAction());
        // Hint flags 4 and 5 are set, so the hint is not shown again.
        assertTrue(GameView.getInstance().getHintFlag((byte) 4) && GameView.getInstance().getHintFlag((byte) 5));
        play.frames(20);
        play.walkTo(600, 300);
        for (int i = 0; i < 400 && player.health.getValue() == player.health.getMax(); i++) {
            play.frame();
        }
        assertTrue("it came and struck", player.health.getValue() < player.health.getMax());
        for (int i = 0; i < 20 && enemy.health.getValue() == enemy.health.getMax(); i++) {
            play.tapFire();
        }
        // The floating number for the hit is -10.
        assertEquals(-10, ((int[]) Popups.entries.lastElement())[0]);
        assertFalse("sparks", Hud.getInstance().particleLayer.isEmpty());
        int coins = player.coins.getValue();
        for (int i = 0; i < 100 && World.getInstance().enemies.contains(enemy); i++) {
            play.tapFire();
        }
        assertFalse(World.getInstance().enemies.contains(enemy));
        // The score gains the enemy's full health of 30.
        assertEquals("its health in score", 30, player.score.getValue());
        // The coins only count once the player picks them up.
        assertEquals(coins, player.coins.getValue());
        play.walkTo(enemy.getX(), 100);
        // The enemy drops a third of its health: 30 / 3 = 10 coins.
        assertEquals("a third of its health in coins", coins + 10, player.coins.getValue());
    }
}
