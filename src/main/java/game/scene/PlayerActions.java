package game.scene;

/**
 * The controller of an actor (a script may switch it off). The player's one carries the
 * PlayerHandler.
 */
public class PlayerActions
{

    /**
     * The controller starts enabled, and only setEnabled changes that.
     */
    private boolean enabled = true;

    public PlayerActions(Actor owner)
    {
    }

    public void setHandler(PlayerHandler handler)
    {
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
