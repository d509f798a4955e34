package game.scene;

/**
 * The level's status line (a hit on the player turns its warning on) and the player's status
 * effects, such as poison.
 */
public class StatusBar
{

    /**
     * One flag per status id 0..31. A byte id outside that range, negative ones included, throws.
     */
    private boolean[] statuses = new boolean[32];

    public void setWarning(boolean warning)
    {
    }

    public boolean has(byte status)
    {
        return statuses[status];
    }

    public void remove(byte status)
    {
        statuses[status] = false;
    }
}
