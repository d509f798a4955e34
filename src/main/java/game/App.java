package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet: shows GameView2 and forwards the MIDlet life cycle to it. */
public class App extends MIDlet {
    private static App midlet;
    private GameView2 canvas;

    public App() {
        // Kept in a static so exit() and getMidlet() can reach the running MIDlet from anywhere.
        midlet = this;
    }

    public static MIDlet getMidlet() {
        return midlet;
    }

    protected void startApp() {
        // startApp runs again after every pause. Only the first call builds the canvas and hands
        // it the display; later calls just resume it.
        if (canvas == null) {
            canvas = new GameView2();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.onStart();
            canvas.start();
        } else {
            canvas.onResume();
        }
    }

    protected void pauseApp() {
        canvas.onPause();
    }

    protected void destroyApp(boolean unconditional) {
    }

    /** Ends the MIDlet; every exit path comes here through GameView2.releaseAssets(). */
    public static void exit() {
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }
}
