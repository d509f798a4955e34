package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Killed by the enemy of 1_3, the player is asked "continue?" (GameView state 6): yes retries
 * alive from the save point passed on the way; no shows the game-over screen (state 10), whose
 * right soft key goes back to the main menu.
 */
public class DeathAndContinueTest {
    private Play play;

    private void dieAtTheEnemy() {
        // The lever at 440 has to open the gate before the enemy can be reached.
        play.walkTo(440, 600);
        play.tap(play.view.getKeyCode(Canvas.DOWN));    // the lever opens the gate
        play.walkTo(600, 300);
        // The loop allows up to 3000 frames. The dodge hint (state 9) stops the fight, so after
        // answering it the player walks back to the enemy.
        for (int i = 0; i < 3000 && GameView.getInstance().getState() != 6; i++) {
            if (GameView.getInstance().getState() == 9) {
                play.answerHint();                      // the dodge hint before its first strike, then back
                play.frames(20);
                play.walkTo(600, 300);
            }
            play.frame();
        }
        assertEquals("continue?", 6, GameView.getInstance().getState());
    }

    @Test
    public void continueOrGiveUp() {
        play = new Play();
        play.newGame();
        dieAtTheEnemy();
        // -6 answers yes to "continue?".
        play.tap(-6);
        for (int i = 0; i < 300 && !GameView.getInstance().isBattleActive(); i++) {
            play.tapFire();
        }
        PlayScreen player = World.getInstance().player;
        // The player restarts at the save point's x of 120 with full health.
        assertEquals("at the save point", 120, player.getX());
        assertEquals(player.health.getMax(), player.health.getValue());
        play.frames(30);
        // 30 frames later the player is still alive and playing, so the retry did not start dead.
        assertFalse(player.isFinished());
        assertEquals(2, GameView.getInstance().getState());
        dieAtTheEnemy();
        // -7 answers no, which leads to the game-over screen.
        play.tap(-7);
        play.frames(5);
        assertEquals("game over", 10, GameView.getInstance().getState());
        play.frames(20);
        // On the game-over screen, -7 returns to the main menu (state 5).
        play.tap(-7);
        play.until(5, 300);
    }
}
