package game.event;

/**
 * Receives the game events posted by the registry.
 */
public interface EventListener
{
    /**
     * Called from Registry.post. All listeners of one post get the same event object.
     */
    public void onEvent(GameEvent event);
}
