package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Settings (sound switch, volume 0-5 wrapping) are kept in the settings record across an exit. */
public class SettingsRecordTest {
    private Play play;

    private void tap(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            play.tap(play.view.getKeyCode(gameAction));
        }
    }

    @Test
    public void settingsSurviveExitAndRestart() {
        play = new Play();
        play.toMainMenu();
        // Three DOWNs from the top reach Settings, which is state 9.
        tap(Canvas.DOWN, 3);                    // settings
        play.tap(-6);
        play.until(9, 100);
        play.frames(10);
        tap(Canvas.RIGHT, 1);                   // sound off
        tap(Canvas.DOWN, 1);
        tap(Canvas.RIGHT, 3);                   // volume 3 -> 4 -> 5 -> wraps to 0
        tap(Canvas.LEFT, 2);                    // wraps to 5, then 4
        play.tap(-7);
        play.until(5, 200);
        // Volume level 4, held in Settings.volume as 80.
        assertEquals(80, Settings.volume);
        assertFalse(Settings.soundOn);
        tap(Canvas.DOWN, 3);                    // exit: "yes" leads to the game channel, whose right key exits
        play.tap(-6);
        // State 33 is the game channel. Two right soft taps there end the MIDlet.
        play.until(33, 100);
        play.tap(-7);
        play.tap(-7);
        assertNull("the MIDlet ended", MIDletBridge.getCurrentMIDlet());
        // A new MIDlet starts with the class defaults and reads them back from the record.
        Settings.volume = 0;
        Settings.soundOn = true;
        play = play.restart();
        assertEquals(80, Settings.volume);
        assertFalse(Settings.soundOn);
        for (int i = 0; i < 200000 && play.view.getState() == 32; i++) {
            // The right soft key answers "no" to sound, which sets the volume to 0.
            play.tap(-7);                       // no sound this time
        }
        assertEquals(0, Settings.volume);
    }
}
