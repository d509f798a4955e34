package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import engine.gfx.Screen;
import game.scene.Actor;
import game.scene.PlayScreen;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Level 2_1 (mode 2) on a keypad phone: FIRE, the combo (key 7), the jump attack (DOWN in the air;
 * the first jump there shows its hint, which FIRE answers with it) and the charged attack (key 9:
 * GameView state 18, and back) hurt the boss; key 1 dodges back. On the way in, the combo and fly
 * kick hints wait for the keys their texts name. (FIRE in 1_3: EnemyFightTest.)
 */
public class PlayerAttacksTest {
    private Play play;
    private PlayScreen player;

    @Test
    public void everyAttackHurts() {
        play = new Play();
        // On a keypad phone the hints ask for keys, not for the touch buttons.
        Screen.touch = false;
        play.newGame();
        play.throughTheDoor();
        player = World.getInstance().player;
        GameView game = GameView.getInstance();
        play.walkToHint();
        // A wrong key (9) leaves the combo hint up.
        play.tap(Canvas.KEY_NUM9);
        assertEquals("the combo hint on the way in waits for its key, 7", 9, game.getState());
        play.tap(Canvas.KEY_NUM7);
        play.walkToHint();
        play.tap(Canvas.KEY_NUM7);
        assertEquals("the fly kick hint waits for 9", 9, game.getState());
        play.tap(Canvas.KEY_NUM9);
        assertEquals("the fly kick hint answered with the charged attack", 18, game.getState());
        // Lets the charged attack that answered the hint run out before the fight.
        play.frames(60);
        play.walkTo(360, 200);
        hurts(play.view.getKeyCode(Canvas.FIRE), 100);
        // Each attack starts from standing (action 1), so one attack's end does not swallow the
        // next key.
        idle(0);
        hurts(Canvas.KEY_NUM7, 60);
        idle(0);
        int x = player.getX();
        play.tap(Canvas.KEY_NUM1);
        idle(0);
        assertTrue(x - player.getX() >= 40);
        play.tap(play.view.getKeyCode(Canvas.UP));
        for (int i = 0; i < 20 && game.getState() != 9; i++) {
            play.frame();
        }
        assertEquals("the first jump in mode 2 shows the jump attack hint", 9, game.getState());
        // Pressed and let go with no frame between, the way hurts taps its keys.
        play.view.keyPressed(play.view.getKeyCode(Canvas.FIRE));
        play.view.keyReleased(play.view.getKeyCode(Canvas.FIRE));
        hurts(0, 40);                                   // learned, it strikes as DOWN does in the air
        // Also waits for a power of at least 6 before the charged attack below.
        idle(6);
        Actor boss = (Actor) World.getInstance().enemies.elementAt(0);
        // Turns toward the boss so the charged attack goes its way.
        play.tap(play.view.getKeyCode(boss.getX() < player.getX() ? Canvas.LEFT : Canvas.RIGHT));
        play.tap(Canvas.KEY_NUM9);
        assertEquals(18, game.getState());
        hurts(0, 60);
        play.frame();
        assertEquals(2, game.getState());
    }

    private void idle(int power) {
        for (int i = 0; i < 200 && (player.power.getValue() < power || player.currentAction() != 1); i++) {
            play.frame();
        }
    }

    // Taps the key (FIRE again every 8 frames) until the enemy's health drops. The key goes down
    // and up between two frames, as a quick tap on the emulator's keyboard does.
    private void hurts(int key, int max) {
        Actor enemy = (Actor) World.getInstance().enemies.elementAt(0);
        int health = enemy.health.getValue();
        for (int i = 0; i < max && enemy.health.getValue() == health; i++) {
            // && binds before ||. Any key but 0 is tapped on the first frame, and FIRE is tapped
            // again every 8 frames. Key 0 taps nothing and only waits for an attack already under
            // way.
            if (i == 0 && key != 0 || key == play.view.getKeyCode(Canvas.FIRE) && i % 8 == 0) {
                play.view.keyPressed(key);
                play.view.keyReleased(key);
            }
            play.frame();
        }
        assertTrue("key " + key, enemy.health.getValue() < health);
    }
}
