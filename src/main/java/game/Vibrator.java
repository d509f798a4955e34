/*
 * Keeps one shared instance, created on first use, and vibrates the phone through the MIDlet's
 * Display for the given number of milliseconds.
 */
package game;

import javax.microedition.lcdui.Display;

/**
 * Vibrates the phone through the MIDlet's display.
 */
public class Vibrator {

    private static Vibrator instance;

    public static Vibrator getInstance() {
        if (instance == null) {
            instance = new Vibrator();
        }
        return instance;
    }

    public void vibrate(int duration) {
        // Without a MIDlet there is no Display to ask, so the call does nothing.
        if (App.getMidlet() != null) {
            Display.getDisplay(App.getMidlet()).vibrate(duration);
        }
    }
}
