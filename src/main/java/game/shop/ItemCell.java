package game.shop;

import engine.gfx.Sprite;

/**
 * One cell of an item grid: an item id (0 = empty; negative = a title not yet obtained) and a
 * count (above 0 = limited stock or bag quantity, 0 or less = unlimited or used at once).
 */
public class ItemCell
{
    private int id;
    public int count;
    private boolean selected;
    public Sprite icon;

    public ItemCell()
    {
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getCount()
    {
        return count;
    }

    public void setValue(int count)
    {
        this.count = count;
    }

    /**
     * A count that reaches 0 empties the cell.
     */
    public void decrease(int n)
    {
        count -= n;
        if(count == 0)
        {
            id = 0;
            icon = null;
        }
    }

    public boolean isValid()
    {
        return id != 0;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
