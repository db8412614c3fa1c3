/*
 * Starts survival mode, where progress begins near half, drains over time, and ends the game on
 * reaching zero.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SurvivalModeTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the mode opens after a score over 4000 in the first mode
        RotateItApp.unlockLevel = 2;
    }

    @Test
    public void progressStartsHalfFullDrainsAndEndsTheGameAtZero() throws Exception {
        Phone.newGame(2, 1);
        assertEquals(4, RotateItApp.gameMode);
        // The range allows a little drain before the check runs.
        assertTrue(RotateItApp.progress <= 50 && RotateItApp.progress >= 48);
        Phone.waitFor(() -> RotateItApp.progress < 48);
        RotateItApp.progress = 1;
        Phone.waitForState(33);
        assertEquals(0, RotateItApp.progress);
    }
}
