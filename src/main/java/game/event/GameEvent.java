package game.event;

/**
 * One event: its type (1000 = selected index) and its value.
 */
public class GameEvent
{
    public int type;
    public int value;

    /**
     * Both fields start at 0; Registry.post sets them before handing the event out.
     */
    public GameEvent()
    {
    }
}
