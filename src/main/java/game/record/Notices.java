package game.record;

import javax.microedition.lcdui.Graphics;

/**
 * The notices of play. The level data posts none, so there is nothing to update or paint.
 */
public class Notices {

    private static Notices instance;

    /**
     * The constructor is private; this is the only way to get the instance.
     */
    public static Notices getInstance()
    {
        if(instance == null)
            instance = new Notices();
        return instance;
    }

    private Notices()
    {
    }

    public void update()
    {
    }

    public void paint(Graphics g)
    {
    }
}
