package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void theGameStartsOnTheSplashScreen() {
        Play play = new Play();
        assertEquals(32, play.view.getState());
        play.frames(5);
    }
}
