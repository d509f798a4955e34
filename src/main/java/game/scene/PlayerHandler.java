package game.scene;

public class PlayerHandler
{

    public PlayScreen player;

    public PlayerHandler(PlayScreen player)
    {
        this.player = player;
    }
}
