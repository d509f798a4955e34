package game.screen;

import game.logic.Counter;
import game.shop.NumberField;

/**
 * The amount chosen in the shop: a counter bounded by setMax that shows its value in a number
 * field.
 */
public class QuantitySelector extends Counter
{
    private NumberField list;

    public QuantitySelector()
    {
    }

    public void setList(NumberField list)
    {
        this.list = list;
    }

    public void setValue(int value)
    {
        // The field is given getValue() rather than value, so it shows what the counter kept;
        // before setList nothing is shown.
        super.setValue(value);
        if(list != null)
            list.select(getValue(), 0);
    }

    // Stops at the maximum.
    public void increase(int amount)
    {
        add(amount);
    }

    public void decrease(int amount)
    {
        subtract(amount);
    }
}
