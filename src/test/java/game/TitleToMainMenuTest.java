package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start: splash, "sound on?" answered yes with the left soft key, logo, loading bar, main menu. */
public class TitleToMainMenuTest {
    @Test
    public void yesToSoundThenLoadingLeadsToTheMainMenu() {
        Play play = new Play();
        // The splash and the logo run on the clock; the question waits for the left soft key.
        for (int i = 0; i < 200000 && play.view.getState() == 32; i++) {
            play.tap(-6);
        }
        // Leaving state 32 goes to the logo (4), then the loading bar (23), then the main menu
        // (5).
        assertEquals(4, play.view.getState());
        assertTrue("sound accepted keeps a volume", Settings.volume > 0);
        play.until(23, 30);
        play.until(5, 100);
    }
}
