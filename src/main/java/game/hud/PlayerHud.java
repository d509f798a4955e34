package game.hud;

import game.scene.PlayScreen;

/**
 * The player's part of the HUD: it ticks the power regen every frame. game.Hud draws the
 * counters.
 */
public class PlayerHud
{

    private PlayScreen player;

    public PlayerHud(PlayScreen player)
    {
        this.player = player;
    }

    public void update()
    {
        // Without a regen this does nothing. The regen's own rate decides when it adds.
        if(player.regen != null)
            player.regen.update();
    }

    // After a mode change: the counters are read again on the next paint.
    public void refresh()
    {
    }
}
