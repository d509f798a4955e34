package game;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial of a level. The hints themselves are GameView state 9 (setHintMode), started by
 * the player and the stage commands; this keeps the tutorial mode of the level: 1 normal, 2 on the
 * levels that start it in mode 2 (9_5, 11_5, 11_6, 2_1), 0 before start.
 */
public class Tutorial {

    private static Tutorial instance;
    private byte mode;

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
        mode = 0;
    }

    public void start()
    {
        mode = 1;
    }

    public void setMode(byte newMode)
    {
        mode = newMode;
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
        mode = 0;
    }
}
