package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.logic.Counter;
import game.record.Registry;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * OK (DOWN) next to the inn keeper of 1_3: his greeting (LevelController state 1), his action (2:
 * the rest prompt, rests 100), his farewell once (3), then play again. Who may be met: the
 * required event must be on, and "boss3"/"boss4" also need switch 516/519.
 */
public class NpcEncounterTest {
    @Test
    public void greetingActionFarewellThenPlay() {
        Play play = new Play();
        play.newGame();
        GameView game = GameView.getInstance();
        LevelController encounter = LevelController.getInstance();
        LevelMapView dialog = game.levelMapView;
        play.walkTo(270, 600);
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        assertEquals(13, game.getState());
        assertEquals(1, encounter.getState());
        assertTrue(dialog.isActive());
        // The greeting may run over several pages, so it is closed with the left soft key until
        // the state moves on, at most 10 taps.
        for (int i = 0; i < 10 && encounter.getState() == 1; i++) {
            play.tap(-6);
        }
        assertEquals("the rest prompt", 2, encounter.getState());
        Counter health = World.getInstance().player.health;
        // Health starts at 10 so the rest of 100 shows. It cannot pass the maximum, so the
        // expected value is 110 or the maximum, whichever is lower.
        health.setValue(10);
        play.tap(-6);                           // 是否需要休息？
        play.tap(-6);
        assertEquals(Math.min(110, health.getMax()), health.getValue());
        assertEquals(3, encounter.getState());
        assertTrue("farewell", dialog.isActive());
        for (int i = 0; i < 10 && dialog.isActive(); i++) {
            play.tap(-6);
        }
        // The farewell closes at once, but the game needs some frames to return to play (state 2).
        play.frames(20);
        assertEquals(2, game.getState());
        assertFalse("the farewell is not shown again", dialog.isActive());
    }

    @Test
    public void requiredEventAndBossSwitches() {
        Registry events = Registry.getInstance();
        // Event 1 is on and both boss switches are off, so only the switches decide the boss cases
        // below.
        events.define(1, 1);
        events.define(516, 0);
        events.define(519, 0);
        LevelController encounter = LevelController.getInstance();
        assertTrue(encounter.canEnter(actor("shop", 1)));
        assertFalse("event 0 is never on", encounter.canEnter(actor("shop", 0)));
        assertFalse(encounter.canEnter(actor("boss3", 1)));
        assertFalse(encounter.canEnter(actor("boss4", 1)));
        events.define(516, 1);
        assertTrue(encounter.canEnter(actor("boss3", 1)));
        assertFalse(encounter.canEnter(actor("boss4", 1)));
        events.define(519, 1);
        assertTrue(encounter.canEnter(actor("boss4", 1)));
    }

    /** An encounter with its name and required event (the rest as a level gives it). */
    private static game.actor.Actor actor(final String who, final int event) {
        // Only the name and the required event are overridden, and canEnter needs only these here.
        return new game.actor.Actor() {
            public String getName() {
                return who;
            }

            public int getRequiredItem() {
                return event;
            }
        };
    }
}
