package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.power.PowerTable;
import game.scene.ItemCatalog;
import game.scene.PlayScreen;
import game.shop.ItemGrid;
import game.shop.MenuScreen;
import game.shop.ShopMenu;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The bag (right soft key in play, state 14): items used with their checks, one sold at half price
 * (left soft key), the second grid bought from (bounded by its stock); then the titles list (# in
 * play, state 15): an obtained title is equipped, one not obtained is refused. Items enter the bag
 * as a purchase puts them there (ItemData.add).
 */
public class BagTest {
    private Play play;

    @Test
    public void useSellBuyThenTitles() throws Exception {
        play = new Play();
        play.newGame();
        PlayScreen player = World.getInstance().player;
        // Two of each item are added. After one heal is used, one potion is left for the sale at
        // 20 / 2 = 10 coins.
        int[] ids = {1, 3, 4, 5, 6};            // heal, power, cure, revive, hyper
        for (int i = 0; i < ids.length; i++) {
            TextTable.getInstance().getItem(ids[i]).add(2);
        }
        MenuScreen.getInstance().refreshItems();   // the second grid, as the first level of a stage fills it
        // Health starts below its maximum so the heal is accepted. Power starts at its maximum so
        // the power item is refused.
        player.health.setValue(10);
        player.power.setValue(player.power.getMax());
        // -7 is the right soft key, which opens the bag (state 14).
        play.tap(-7);
        play.frames(30);
        assertEquals(14, GameView.getInstance().getState());
        ItemGrid bag = MenuScreen.getInstance().bagGrid;
        // The heal asks first (mode 3), and the next FIRE confirms it.
        assertEquals(3, use());
        play.tapFire();
        // The heal takes health from 10 up to 110, capped at the maximum.
        assertEquals(Math.min(110, player.health.getMax()), player.health.getValue());
        assertEquals("full health", 5, use());
        key(Canvas.RIGHT, 1);
        assertEquals("full power", 5, use());
        key(Canvas.RIGHT, 1);
        assertEquals("not poisoned", 5, use());
        key(Canvas.RIGHT, 1);
        use();
        play.tapFire();
        // Once used, the revive item is held as pending id 5, so a second use is refused.
        assertTrue(player.hasPendingId(5));
        assertEquals("revive item held", 5, use());
        // One row down and three cells left is the hyper item.
        key(Canvas.DOWN, 1);
        key(Canvas.LEFT, 3);
        use();
        play.tapFire();
        assertEquals(4, PowerTable.get().getEntry(1001).value);
        assertEquals("hyper state", 5, use());

        key(Canvas.UP, 1);                      // the heal potion left: 1, sold at 20 / 2
        // -6 is the left soft key, which sells the item under the cursor. The two FIREs that
        // follow pick the item and confirm the sale.
        play.tap(-6);
        key(Canvas.LEFT, 3);
        play.tapFire();
        play.tapFire();
        // This is half of the price of 20.
        assertEquals(10, player.coins.getValue());
        // Selling the last potion empties the cell.
        assertFalse(bag.getItem(0, 0).isValid());

        player.coins.setValue(1000);
        // The shop's stock of heal potions is set to 3.
        MenuScreen.getInstance().shopGrid.getItem(0, 0).setValue(3);
        key(Canvas.DOWN, 4);                    // the second grid: 3 heal potions left
        assertEquals(2, ShopMenu.getInstance().getScene().getType());
        play.tapFire();
        // Nine LEFTs ask for 10 potions, but the stock caps the purchase at 3: 1000 - 3 * 20 =
        // 940.
        key(Canvas.LEFT, 9);
        play.tapFire();
        play.tapFire();
        assertEquals(3, bag.getItem(0, 0).getCount());
        assertEquals(940, player.coins.getValue());
        play.tap(-7);
        play.frames(30);
        assertEquals(2, GameView.getInstance().getState());

        // # opens the titles list (state 15).
        play.tap(Canvas.KEY_POUND);
        play.frames(30);
        assertEquals(15, GameView.getInstance().getState());
        play.tapFire();
        play.tapFire();
        assertEquals(1, equipped());
        key(Canvas.DOWN, 2);
        // Equipping a title not obtained is refused, so the equipped title stays 1.
        assertEquals("not obtained", 5, use());
        assertEquals(1, equipped());
        play.tap(-7);
        play.frames(30);
        assertEquals(2, GameView.getInstance().getState());
    }

    private void key(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            play.tap(play.view.getKeyCode(gameAction));
        }
    }

    /** FIRE on the cell: 3 = asks first, 5 = a refusal notice (closed with FIRE here). */
    private int use() {
        // A refusal notice (mode 5) is closed at once, so the next key acts on the grid again.
        play.tapFire();
        int mode = ShopMenu.getInstance().getMode();
        if (mode == 5) {
            play.tapFire();
        }
        return mode;
    }

    /** The equipped title, as the "title" record keeps it. */
    private int equipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ItemCatalog.getInstance().writeTitles(new DataOutputStream(bytes));
        // The equipped title is the first int the record writes.
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())).readInt();
    }
}
