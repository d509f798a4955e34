package game.logic;

/**
 * A bounded value (health, power, lives, coins, score...). add and subtract clamp to [0, max];
 * setValue does too. Without setMax the bound is the cap.
 */
public class Counter
{

    private int value;
    private int max;
    /**
     * The default bound; max equals it until setMax or setCap lowers it.
     */
    private int cap = 99999999;

    public Counter()
    {
        max = cap;
    }

    // Upper bound for max.
    public void setCap(int cap)
    {
        this.cap = cap;
        // A lower cap pulls max, and with it value, down to it. A higher cap leaves max as it is.
        if(max > cap)
            setMax(cap);
    }

    public void setMax(int max)
    {
        // max is clamped first, so value is always checked against the final bound.
        if(max > cap)
            max = cap;
        this.max = max;
        if(value > max)
            value = max;
    }

    public int getMax()
    {
        return max;
    }

    public void setValue(int value)
    {
        // Upper clamp first, then 0. With a negative max the value still ends at 0.
        if(value > max)
            value = max;
        if(value < 0)
            value = 0;
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public void add(int amount)
    {
        setValue(value + amount);
    }

    public void subtract(int amount)
    {
        setValue(value - amount);
    }

    public boolean isFull()
    {
        // Also true for an empty counter whose max is 0.
        return value == max;
    }

    // The HUD reads the value every frame, so there is nothing to push.
    public void refresh()
    {
    }

    // The regen adds to this counter when it is ticked.
    public void attach(Regen regen)
    {
        regen.counter = this;
    }
}
