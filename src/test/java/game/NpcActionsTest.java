package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.power.PowerTable;
import game.scene.PlayScreen;
import game.shop.ItemCell;
import game.shop.MenuScreen;
import game.shop.ShopMenu;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * NPC actions (the inn's is in NpcEncounterTest): the shop keeper of 1_3 (the amount bounded by
 * money and a bag slot of 10), the travel keeper (a paid trip), and on 2_1 the skill master (learned,
 * money and experience refused) and the guide's free trips (compare mode). Coins and experience
 * are given through the player's counters.
 */
public class NpcActionsTest {
    private Play play;

    @Test
    public void shopTripSkillsAndFreeTrip() {
        play = new Play();
        play.newGame();
        GameView game = GameView.getInstance();
        PlayScreen player = World.getInstance().player;
        // 100 coins are enough for exactly 5 potions at 20 each.
        player.coins.setValue(100);
        play.walkTo(190, 400);
        play.talk();
        buy(9);                                 // 金疮药 at 20: 100 coins buy 5
        ItemCell potions = MenuScreen.getInstance().bagGrid.cells.findItem(1);
        assertEquals(5, potions.getCount());
        assertEquals(0, player.coins.getValue());
        // The bag then holds 9 potions, so a purchase of 10 is cut to 1 by the slot limit, costing
        // 20 coins.
        TextTable.getInstance().getItem(1).add(4);
        player.coins.setValue(1000);
        buy(9);
        assertEquals("a bag slot holds 10", 10, potions.getCount());
        assertEquals(980, player.coins.getValue());
        // With the slot full, another purchase is refused.
        assertEquals("bag full", 5, refused());
        leave();

        play.walkTo(440, 600);
        play.tap(play.view.getKeyCode(Canvas.DOWN));   // the lever opens the gate
        play.walkTo(790, 900);
        player.coins.setValue(30);
        play.talk();
        // DOWN moves to the trip that costs more than the coins held.
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        play.tapFire();                         // 山道 costs 50: refused, the list closes
        leave();
        // A refused trip takes no coins.
        assertEquals(30, player.coins.getValue());
        play.talk();
        // The first trip is paid: 30 - 20 = 10.
        play.tapFire();                         // 竹林, 20: paid, then 1_3 loads again
        assertEquals(10, player.coins.getValue());
        for (int i = 0; i < 300 && !game.isBattleActive(); i++) {
            play.tapFire();
        }
        assertEquals(40, player.getX());
        assertEquals("the trip keeps the coins left", 10, World.getInstance().player.coins.getValue());

        play.throughTheDoor();
        player = World.getInstance().player;
        player.coins.setValue(300);
        // The score serves as experience for the skill master.
        player.score.setValue(60);
        play.walkTo(150, 300);
        play.walkTo(150, 300);                  // the kick hint on the way charges past the master: back
        play.talk();
        play.tapFire();
        // The book costs coins and experience: 300 - 120 = 180 coins and 60 - 50 = 10 experience.
        play.tapFire();                         // book 1: 120 coins, 50 experience
        assertTrue(PowerTable.get().isUnlocked(1));
        assertEquals(180, player.coins.getValue());
        assertEquals(10, player.score.getValue());
        assertEquals("already learned", 5, refused());
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        // With both experience and money short, experience is checked and refused first.
        assertEquals("experience 10 < 100", 5, refused());
        player.score.setValue(500);
        player.coins.setValue(10);
        // With experience enough, the money check refuses instead.
        assertEquals("money 10 < 140", 5, refused());
        assertFalse(PowerTable.get().isUnlocked(2));
        leave();

        play.walkTo(320, 300);
        play.talk();
        // Talking to the guide opens state 19.
        assertEquals("compare mode", 19, game.getState());
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        play.tap(play.view.getKeyCode(Canvas.DOWN));
        play.tapFire();                         // 回去: free, back to 1_3
        // The loop waits for stage 1 to be in play, not just any battle.
        for (int i = 0; i < 300 && !(game.stageIndex == 1 && game.isBattleActive()); i++) {
            play.tapFire();
        }
        assertEquals(3, game.subStageIndex);
    }

    /** FIRE on the item, LEFT raises the amount n times, FIRE, and FIRE on "buy these?". */
    private void buy(int n) {
        // The first FIRE picks the item. The two FIREs after LEFT confirm the amount and then "buy
        // these?".
        play.tapFire();
        for (int i = 0; i < n; i++) {
            play.tap(play.view.getKeyCode(Canvas.LEFT));
        }
        play.tapFire();
        play.tapFire();
    }

    /** FIRE on a refused item: the mode of the notice (5), which FIRE then closes. */
    private int refused() {
        play.tapFire();
        int mode = ShopMenu.getInstance().getMode();
        play.tapFire();
        return mode;
    }

    /** BACK (or the action's own end), the farewell closed, play again. */
    private void leave() {
        // -6 is repeated to close the farewell until play (state 2) resumes.
        play.tap(-7);
        for (int i = 0; i < 100 && GameView.getInstance().getState() != 2; i++) {
            play.tap(-6);
        }
    }
}
