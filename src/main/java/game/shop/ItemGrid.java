package game.shop;

import engine.core.Point;
import engine.core.Resource;
import engine.core.ResourcePack;
import engine.core.SpriteData;
import engine.gfx.Sprite;

import game.scene.Entity;

import java.util.Vector;

/**
 * A row-major grid of item cells with a cursor and a visible window. The first index (a) is the
 * vertical one: a cell (a,b) is drawn at (x + b*cellW, y + a*cellH). Types: 1 bag, 2 buy grid,
 * 3 skill list, 4 titles, 5 option list.
 */
public class ItemGrid
{
    private byte type;
    private int rows, cols, visibleRows, visibleCols, cellW, cellH;
    private int x, y;
    public Cells cells = new Cells();
    public ItemGrid leftGrid, rightGrid, upGrid, downGrid;
    // one icon sprite shared by every item cell
    private static Sprite iconSprite;

    public ItemGrid(byte type)
    {
        this.type = type;
    }

    public byte getType()
    {
        return type;
    }

    public void setLayout(int rows, int cols, int visibleRows, int visibleCols, int cellW, int cellH)
    {
        this.rows = rows;
        this.cols = cols;
        this.visibleRows = visibleRows;
        this.visibleCols = visibleCols;
        this.cellW = cellW;
        this.cellH = cellH;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Fills the layout with empty cells.
     */
    public void build()
    {
        cells.list = new Vector();
        // The cells are numbered row by row, rows * cols of them.
        for(int i = 0; i < rows * cols; i++)
            cells.list.addElement(new ItemCell());
    }

    /**
     * Cell i goes to (i / cols, i % cols).
     */
    public void setItems(Vector items)
    {
        // The vector is kept as given and may be shorter than rows * cols. Cells past its end read
        // as null.
        cells.list = items;
    }

    /**
     * Absolute indices; null outside the cells.
     */
    public ItemCell getItem(int a, int b)
    {
        // There is no check against rows. The size check below covers the end of the list.
        if(a < 0 || b < 0 || b >= cols)
            return null;
        // For example, with 4 columns, cell (2,1) is index 9.
        int index = a * cols + b;
        if(index >= cells.list.size())
            return null;
        return (ItemCell)cells.list.elementAt(index);
    }

    /**
     * Indices relative to the first visible cell.
     */
    public ItemCell getCell(int a, int b)
    {
        return getItem(a + cells.firstA, b + cells.firstB);
    }

    /**
     * Screen top-left of the cell (a,b) counted from the first visible cell.
     */
    public Point cellPosition(int a, int b)
    {
        Point p = new Point();
        p.x = x + b * cellW;
        p.y = y + a * cellH;
        return p;
    }

    /**
     * Screen point of the cursor cell.
     */
    public Point getAnchor()
    {
        // The cursor is absolute, so the window start is subtracted before placing the cell on
        // screen.
        return cellPosition(cells.a - cells.firstA, cells.b - cells.firstB);
    }

    public int gridHeight()
    {
        return visibleRows * cellH;
    }

    public int barHeight()
    {
        return cellH;
    }

    /**
     * A cell that is not empty or used up is under the cursor.
     */
    public boolean hasSelection()
    {
        return getSelected() != null && getSelected().isValid();
    }

    public ItemCell getSelected()
    {
        return getItem(cells.a, cells.b);
    }

    public void deselect()
    {
        ItemCell cell = getSelected();
        if(cell != null)
            cell.setSelected(false);
    }

    /**
     * Scrolls the window to the cursor, marks the cursor cell selected and gives item cells their
     * icon.
     */
    public void refresh()
    {
        // The window moves only as far as needed. For example, with 4 visible rows, firstA 0 and
        // the cursor at 5, firstA becomes 2.
        if(cells.a < cells.firstA)
            cells.firstA = cells.a;
        if(cells.a > cells.firstA + visibleRows - 1)
            cells.firstA = cells.a - visibleRows + 1;
        if(cells.b < cells.firstB)
            cells.firstB = cells.b;
        if(cells.b > cells.firstB + visibleCols - 1)
            cells.firstB = cells.b - visibleCols + 1;
        // Only the cursor cell is marked here. Clearing the mark on the old cell is left to
        // deselect().
        ItemCell cell = getSelected();
        if(cell != null)
            cell.setSelected(true);
        // Icons go to every valid cell, visible or not. Each gets its own Sprite built on the
        // shared one.
        for(int i = 0; i < cells.list.size(); i++)
        {
            cell = (ItemCell)cells.list.elementAt(i);
            if(cell.isValid() && cell.icon == null)
                cell.icon = new Sprite(getIconSprite());
        }
    }

    private static Sprite getIconSprite()
    {
        // The pack is loaded on the first refresh that finds a valid cell without an icon, and
        // kept for every grid.
        if(iconSprite == null)
        {
            Resource res[] = new ResourcePack("/r12", false).loadAll(new String[] {
                "uiitem.png", "uiitem.sprite"
            });
            // The resources come back in the order the names were asked for: image first, then the
            // sprite data.
            iconSprite = new Sprite(res[0].toImage(), new SpriteData(res[1]));
        }
        return iconSprite;
    }

    /**
     * Cursor and window back to the first cell.
     */
    public void reset()
    {
        // The cursor cell is deselected before the cursor is moved, because deselect() reads the
        // cursor.
        deselect();
        cells.a = 0;
        cells.b = 0;
        cells.firstA = 0;
        cells.firstB = 0;
    }

    public void activate()
    {
    }

    public void deactivate()
    {
        deselect();
    }

    /**
     * bagGrid sits above shopGrid: the next grid is the one below.
     */
    public void setNext(ItemGrid grid)
    {
        downGrid = grid;
    }

    public void setPrevious(ItemGrid grid)
    {
        upGrid = grid;
    }

    /**
     * Moves the focus to a neighbouring grid and makes it the shop's scene; false when there is
     * none.
     */
    public boolean switchTo(ItemGrid grid)
    {
        if(grid == null)
            return false;
        // The old grid is deactivated before the new one becomes the scene, so its cursor cell
        // stops showing as selected.
        deactivate();
        ShopMenu.getInstance().setScene(grid);
        ShopMenu.getInstance().updateTip();
        return true;
    }

    /**
     * Nothing calls applyItem, so nothing is placed.
     */
    public void placeEntity(Entity entity, int index, boolean flag)
    {
    }

    /**
     * The cell list with its cursor (a, b) and the first visible cell (firstA, firstB).
     */
    public class Cells
    {
        Vector list = new Vector();
        int a, b, firstA, firstB;

        public void add(ItemCell cell)
        {
            list.addElement(cell);
        }

        public int size()
        {
            return list.size();
        }

        public ItemCell get(int index)
        {
            return (ItemCell)list.elementAt(index);
        }

        public ItemCell findItem(int id)
        {
            for(int i = 0; i < list.size(); i++)
            {
                ItemCell cell = (ItemCell)list.elementAt(i);
                if(cell.getId() == id)
                    return cell;
            }
            return null;
        }

        public boolean atLeftEdge()
        {
            return b == 0;
        }

        public boolean atRightEdge()
        {
            // With cols at 1 or less, the cursor is always at the right edge and never moves
            // right.
            return b >= cols - 1;
        }

        public boolean atTopEdge()
        {
            return a == 0;
        }

        public boolean atBottomEdge()
        {
            // With rows at 1 or less, the cursor never moves down.
            return a >= rows - 1;
        }

        public void moveLeft()
        {
            if(!atLeftEdge())
                b--;
        }

        public void moveRight()
        {
            if(!atRightEdge())
                b++;
        }

        public void moveUp()
        {
            if(!atTopEdge())
                a--;
        }

        public void moveDown()
        {
            if(!atBottomEdge())
                a++;
        }

        /** First visible index on the vertical axis. */
        public int first()
        {
            return firstA;
        }

        /** Last visible index on the vertical axis. */
        public int last()
        {
            int end = firstA + visibleRows - 1;
            // The result is clamped to the last row. For example, firstA 3, visibleRows 4 and rows
            // 5 give 6, which becomes 4.
            return end < rows - 1 ? end : rows - 1;
        }

        /** Cursor index on the vertical axis (absolute). */
        public int current()
        {
            return a;
        }

        /**
         * This works on the horizontal axis (firstB), as do getLastRow and getRow.
         */
        public int getFirstRow()
        {
            return firstB;
        }

        public int getLastRow()
        {
            int end = firstB + visibleCols - 1;
            return end < cols - 1 ? end : cols - 1;
        }

        public int getRow()
        {
            return b;
        }
    }
}
