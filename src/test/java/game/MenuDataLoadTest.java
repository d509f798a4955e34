package game;

import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The main menu's loading bar (state 4) reads every /r15 table without a read error. */
public class MenuDataLoadTest {
    @Test
    public void theLoadingBarReadsEveryTable() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        // System.err is captured before Play is built, because the tables are read while the main
        // menu is reached.
        System.setErr(new PrintStream(err, true));
        try {
            Play play = new Play();
            play.toMainMenu();
        } finally {
            // The old System.err is restored even if loading throws.
            System.setErr(old);
        }
        // GameView2.loadResource reports a failed read (a short or malformed file) on System.err.
        assertFalse(err.toString(), err.toString().contains("loadResource"));
    }
}
