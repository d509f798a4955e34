package game;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial of a level. The hints themselves are GameView state 9 (setHintMode), started by
 * the player and the stage commands; GameView still calls these hooks, which have nothing to do.
 */
public class Tutorial {

    private static Tutorial instance;

    public static Tutorial getInstance()
    {
        if(instance == null)
            instance = new Tutorial();
        return instance;
    }

    private Tutorial()
    {
    }

    public void load()
    {
    }

    public void init()
    {
    }

    public void start()
    {
    }

    public void setMode(byte newMode)
    {
    }

    public void update()
    {
    }

    public void paint(Graphics g)
    {
    }

    public void paintTop(Graphics g)
    {
    }

    public void reset(boolean fromLoading)
    {
    }
}
