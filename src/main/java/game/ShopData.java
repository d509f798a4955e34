package game;

import game.shop.ItemCell;
import game.shop.ItemGrid;
import game.shop.MenuScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The shop tables. Item ids are those of propType.std (tools/mkdata.py, shop section): 1-6 are
 * potions and charms, 31-35 the skill books (SkillItems). Options are {stage, sub stage}.
 * The levels' NPCs reach tab1 (the shop), tab101 (the skill master), shop1 (priced trips) and
 * shop9 (free trips); the other tables ShopView names are empty.
 */
public class ShopData
{
    // item shops (ShopView.open 2; at most 16 ids)
    public static int tab1Ids[] = {1, 2, 3, 4, 5, 6};
    public static int tab2Ids[] = {};
    public static int tab3Ids[] = {};
    public static int tab4Ids[] = {};
    public static int tab5Ids[] = {};
    public static int tab6Ids[] = {};
    public static int tab7Ids[] = {};

    // skill shops (ShopView.open 3; at most 5 skill books)
    public static int tab101Ids[] = {31, 32, 33, 34, 35};
    public static int tab102Ids[] = {};
    public static int tab103Ids[] = {};
    public static int tab104Ids[] = {};
    public static int tab105Ids[] = {};

    // the bag's second grid, refilled at the first sub stage of stages 1-3 with 10 of each
    public static int itemIds[] = {1, 3, 4, 5};

    // priced option lists (ShopView.setCategory): prices, {stage, sub stage} and labels
    public static int shop1Prices[] = {20, 50};
    /**
     * Prices, options and labels of a list are parallel by index, so all three must have the same
     * length. Here 20 buys {1, 3} and 50 buys {2, 1}.
     */
    public static int shop1Options[][] = {{1, 3}, {2, 1}};
    public static String shop1Labels[] = {"竹林", "山道"};
    public static int shop2Prices[] = {};
    public static int shop2Options[][] = {};
    public static String shop2Labels[] = {};
    public static int shop3Prices[] = {};
    public static int shop3Options[][] = {};
    public static String shop3Labels[] = {};
    public static int shop4Prices[] = {};
    public static int shop4Options[][] = {};
    public static String shop4Labels[] = {};
    public static int shop6Prices[] = {};
    public static int shop6Options[][] = {};
    public static String shop6Labels[] = {};
    public static int shop7Prices[] = {};
    public static int shop7Options[][] = {};
    public static String shop7Labels[] = {};

    // compare lists: free choices (ShopView gives each a price of 0)
    public static int shop9Options[][] = {{1, 3}, {2, 1}, {1, 3}};
    public static String shop9Labels[] = {"竹林", "山道", "回去"};
    public static int shop10Options[][] = {};
    public static String shop10Labels[] = {};
    public static int shop11Options[][] = {};
    public static String shop11Labels[] = {};

    /**
     * The "bag" record: for the bag grid and then its second grid, short n and n x {short id,
     * int count}.
     */
    public static void writeBag(DataOutputStream out) throws IOException
    {
        // The bag grid is written before the second grid, and readBag must keep this order.
        writeGrid(out, MenuScreen.getInstance().bagGrid);
        writeGrid(out, MenuScreen.getInstance().shopGrid);
    }

    public static void readBag(DataInputStream in) throws IOException
    {
        readGrid(in, MenuScreen.getInstance().bagGrid);
        readGrid(in, MenuScreen.getInstance().shopGrid);
    }

    private static void writeGrid(DataOutputStream out, ItemGrid grid) throws IOException
    {
        // The count and each id are written as shorts, so only up to 32767 cells and ids up to
        // 32767 round-trip. Counts are full ints.
        int n = grid.cells.size();
        out.writeShort(n);
        for(int i = 0; i < n; i++)
        {
            ItemCell cell = grid.cells.get(i);
            out.writeShort(cell.getId());
            out.writeInt(cell.getCount());
        }
    }

    private static void readGrid(DataInputStream in, ItemGrid grid) throws IOException
    {
        int n = in.readShort();
        // A new cell list replaces the grid's items, so whatever the grid held is dropped. Counts
        // come back through setValue.
        Vector cells = new Vector();
        for(int i = 0; i < n; i++)
        {
            ItemCell cell = new ItemCell();
            cell.setId(in.readShort());
            cell.setValue(in.readInt());
            cells.addElement(cell);
        }
        grid.setItems(cells);
    }
}
