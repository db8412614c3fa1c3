/*
 * Sets the four level counters, fills the bar, and checks the level score and its lines on the
 * summary screen (state 32). Leaving the summary must reset the counters to zero.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelSummaryTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void eachCounterScoresByItsWeightAndShowsItsLine() throws Exception {
        Phone.newGame(0, 1);
        // counters as a level of play would leave them
        RotateItApp.wrongCount = 1;
        RotateItApp.rightCount = 2;
        RotateItApp.bonusCount = 3;
        RotateItApp.jackpots = 4;
        RotateItApp.progress = 100;
        Phone.waitForState(32);
        // The weights are 5, 10, 50 and 250, giving 5 + 20 + 150 + 1000 = 1175.
        assertEquals(1 * 5 + 2 * 10 + 3 * 50 + 4 * 250, RotateItApp.totalScore);
        Image summary = Phone.screen();
        for (int line = 0; line < 4; line++) {
            // The four counter lines start at y 95, 105, 115 and 125.
            assertTrue("counter line " + line, Phone.shows(summary, Phone.NORMAL_FONT, 30, 95 + line * 10, 100, 7));
        }
        assertTrue("level score", Phone.shows(summary, Phone.NORMAL_FONT, 0, 55, 176, 7));
        Phone.pressUntilState(Phone.SELECT, 29);
        Phone.waitFor(() -> RotateItApp.jackpots + RotateItApp.bonusCount + RotateItApp.rightCount + RotateItApp.wrongCount == 0);
    }
}
