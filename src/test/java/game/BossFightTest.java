package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.scene.PlayScreen;
import game.world.Boss;

import org.junit.Test;

/**
 * Through the 1_3 door to level 2_1: its timed boss counts down from the start, the player's hits
 * wear its health bar down (the bar flashes); when the countdown runs out the player dies; on the
 * retry the boss is beaten and the countdown stops. A script's stage action 2 keeps the fight
 * going (state 3, the HUD hidden).
 */
public class BossFightTest {
    private Play play;

    private void hitUntil(Boss boss, int health) {
        PlayScreen player = World.getInstance().player;
        // Hits are capped at 400 so the test ends even if they never land. The player walks back
        // within 40 px whenever the boss moves away.
        for (int i = 0; i < 400 && boss.health.getValue() > health; i++) {
            if (Math.abs(boss.getX() - player.getX()) > 40) {
                play.walkTo(boss.getX() - 30, 100);
            }
            play.tapFire();
        }
    }

    @Test
    public void theTimedBoss() {
        play = new Play();
        play.newGame();
        play.throughTheDoor();
        Boss boss = World.getInstance().boss;
        int time = boss.timeLeft;
        play.frames(10);
        // The countdown drops by one every frame.
        assertEquals(time - 10, boss.timeLeft);
        GameView game = GameView.getInstance();
        // Stage action 2 moves the game to state 3, and the countdown must still run there.
        game.applyCommand(game.makeStageCommand((short) 2));
        play.frames(10);
        assertEquals("the world runs in state 3", time - 20, boss.timeLeft);
        // The game goes back to play (state 2) for the hits.
        game.setState((byte) 2);
        hitUntil(boss, 180);
        assertTrue(boss.health.getValue() <= 180);
        assertTrue("the bar flashes", boss.isFlashing());
        boss.timeLeft = 2;                              // as if the fight had lasted 3 minutes
        for (int i = 0; i < 300 && GameView.getInstance().getState() != 6; i++) {
            play.frame();
        }
        assertEquals("out of time", 6, GameView.getInstance().getState());
        // -6 answers yes to "continue?".
        play.tap(-6);
        for (int i = 0; i < 300 && !GameView.getInstance().isBattleActive(); i++) {
            play.tapFire();
        }
        boss = World.getInstance().boss;
        // The retry brings the boss back at full health.
        assertEquals(boss.health.getMax(), boss.health.getValue());
        hitUntil(boss, 0);
        assertFalse(boss.isAlive());
        time = boss.timeLeft;
        play.frames(60);
        // After the boss dies, its countdown no longer changes.
        assertEquals("the countdown stops", time, boss.timeLeft);
        // The beaten boss is also removed from the enemy list.
        assertFalse(World.getInstance().enemies.contains(boss));
    }
}
