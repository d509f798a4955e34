package game;

/**
 * The one lock shared by every soft button: while a button shows its press, input and game logic
 * pause (GameView2.render) but drawing goes on.
 */
public class InputLock {

    private static InputLock instance;

    /**
     * A single flag serves every button, so one button's press holds input for all of them.
     */
    public boolean locked;

    public static InputLock getInstance() {
        if (instance == null) {
            instance = new InputLock();
        }
        return instance;
    }
}
