/*
 * Sets scores directly during a first-mode game and checks two unlocks. The unlock page (41)
 * raises maxUnlock at 1500 and 4001, and unlockLevel rises to 2 only after the level ends.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class UnlocksTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void musicTracksPer1500PointsAndModesOver4000() throws Exception {
        Phone.newGame(0, 1);
        // scores that take many levels to play
        RotateItApp.totalScore = 1500;
        Phone.waitForState(41);
        assertEquals(1, RotateItApp.maxUnlock);
        Phone.pressUntilState(Phone.SELECT, 29);
        RotateItApp.totalScore = 4001;
        Phone.waitForState(41);
        assertEquals(2, RotateItApp.maxUnlock);
        Phone.pressUntilState(Phone.SELECT, 29);

        // unlockLevel stays 0 until filling progress ends the level (32) and the next page (45)
        // applies it.
        assertEquals(0, RotateItApp.unlockLevel);
        RotateItApp.progress = 100;
        Phone.waitForState(32);
        Phone.pressUntilState(Phone.SELECT, 45);
        assertEquals(2, RotateItApp.unlockLevel);
        Phone.pressUntilState(Phone.SELECT, 29);
    }
}
