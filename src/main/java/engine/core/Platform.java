package engine.core;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/** Asks the phone to open things outside the game. */
public class Platform {
    private static final Platform instance = new Platform();

    public static Platform instance() {
        return instance;
    }

    /** Opens a web address through the phone (MIDlet.platformRequest). */
    public void openUrl(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // A URL the phone cannot handle is only logged; the caller is not told.
            e.printStackTrace();
        }
    }
}
