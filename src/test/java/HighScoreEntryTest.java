/*
 * Quits a game with the score set to 20000 so that it beats the whole table. The new entry opens
 * at slot 0 named "NAME" and pushes older entries down one place. Up and down step the letter
 * under the cursor, and left and right move the cursor with wrap-around. Select ends the editing.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreEntryTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void aBeatenEntryTakesAName() throws Exception {
        Phone.newGame(0, 1);
        // a score that beats the table takes many levels to play
        RotateItApp.totalScore = 20000;
        Phone.quitGame();
        Phone.pressUntilState(Phone.SELECT, -13);
        // selectedSlot is the entry being edited; -1 means none.
        assertEquals(0, RotateItApp.selectedSlot);
        assertEquals("NAME", RotateItApp.highScoreNames[0]);
        assertEquals(20000, RotateItApp.highScores[0]);
        // The former first entry moves to slot 1, and 3000 ends up last.
        assertEquals("JACK", RotateItApp.highScoreNames[1]);
        assertEquals(3000, RotateItApp.highScores[4]);

        // Up turns the first letter N into M.
        Phone.pressUntil(Phone.UP, () -> RotateItApp.highScoreNames[0].equals("MAME"));
        // Left from position 0 wraps to position 3.
        Phone.pressUntil(Phone.LEFT, () -> Phone.app.cursor == 3);
        // Down turns the last letter E into F.
        Phone.pressUntil(Phone.DOWN, () -> RotateItApp.highScoreNames[0].equals("MAMF"));
        Phone.pressUntil(Phone.RIGHT, () -> Phone.app.cursor == 0);
        Phone.pressUntil(Phone.SELECT, () -> RotateItApp.selectedSlot == -1);
        assertEquals("MAMF", RotateItApp.highScoreNames[0]);
        Phone.pressUntilState(Phone.RIGHT_SOFT, -1);
    }
}
