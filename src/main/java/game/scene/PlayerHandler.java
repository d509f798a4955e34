/*
 * A handler whose constructor takes the PlayScreen and keeps nothing.
 */
package game.scene;

public class PlayerHandler
{

    public PlayerHandler(PlayScreen player)
    {
    }
}
