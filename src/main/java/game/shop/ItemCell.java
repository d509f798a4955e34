package game.shop;

import engine.gfx.Sprite;

/**
 * One cell of an item grid: an item id (0 = empty; negative = a title not yet obtained) and a
 * count (above 0 = limited stock or bag quantity, below 0 = unlimited or used at once, 0 = used up).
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
     * The id stays: the bag's sale reads the price of the cell after decreasing it.
     */
    public void decrease(int n)
    {
        // A negative count becomes more negative, so an unlimited cell stays valid.
        count -= n;
    }

    /**
     * A cell whose count reached 0 is used up, as empty as one without an id.
     */
    public boolean isValid()
    {
        // Negative ids and negative counts both count as valid. Only 0 in either field makes a
        // cell empty.
        return id != 0 && count != 0;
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
