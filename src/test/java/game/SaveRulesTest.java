package game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Which level Continue remembers, and a record that is not on the phone leaves the value. */
public class SaveRulesTest {
    @Test
    public void continueCountersAndAMissingRecord() {
        new Play();
        GameView game = GameView.getInstance();
        game.resetCounters();
        // After resetCounters, stage 1 sub stage 4 leaves continueSubStage at 3.
        game.applyLevelCounters(1, 4);
        assertEquals("only a first sub stage moves Continue", 3, game.continueSubStage);
        game.applyLevelCounters(8, 1);
        assertEquals(8, game.continueStage);
        assertEquals(1, game.continueSubStage);
        game.applyLevelCounters(9, 3);
        game.applyLevelCounters(9, 5);
        // With 0 asked, stage 9 gives the remembered 3. Any other value, such as 4, is given back
        // as it is.
        assertEquals("stage 9 remembers 3, not its boss level 5", 3, game.resolveSubStage(9, 0));
        assertEquals(4, game.resolveSubStage(9, 4));
        Settings.reset();                       // a new game deletes the saved records
        game.applyLevelCounters(8, 1);
        // There is no "lastLevel" record after the reset, so continueStage keeps 8.
        Settings.getInstance().loadRecord("lastLevel", (byte) 6);
        assertEquals(8, game.continueStage);
    }
}
