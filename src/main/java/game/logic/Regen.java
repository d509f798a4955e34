package game.logic;

/**
 * Refills an attached Counter: every `rate` frames it adds `step`, up to `max`. Rate 0 is off.
 */
public class Regen
{

    public Counter counter;
    private int max;
    private int step;
    private int rate;
    private int ticks;

    public Regen(int max, int step)
    {
        this.max = max;
        this.step = step;
    }

    public void setRate(int rate)
    {
        this.rate = rate;
        ticks = 0;
    }

    // Called once per game frame.
    public void update()
    {
        // With rate 3, the step lands on every third call. setRate restarts the count.
        if(rate <= 0 || counter == null)
            return;
        ticks++;
        if(ticks < rate)
            return;
        ticks = 0;
        // Only the start is checked against max. With max 50, value 45 and step 10, the result is
        // 55, unless the counter's own max is lower.
        if(counter.getValue() < max)
            counter.add(step);
    }
}
