package game;

import javax.microedition.lcdui.Graphics;

/**
 * The tutorial of a level. The hints themselves are GameView state 9 (setHintMode), started by
 * the player, the enemies and the stage commands; here only the mode is kept: 2 on the levels
 * that teach the mode-2 moves (GameView.isTutorial). GameView's other hooks have nothing to do.
 */
public class Tutorial {

    private static Tutorial instance;
    public byte mode;

    public static Tutorial getInstance()
    {
        if(instance == null)
            instance = new Tutorial();
        return instance;
    }

    /**
     * Private, so getInstance holds the only instance.
     */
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

    /**
     * The mode stays as set until reset, which clears it.
     */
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
        // Any reset clears the mode, so a level must call setMode after it.
        mode = 0;
    }
}
