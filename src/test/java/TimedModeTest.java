import static org.junit.Assert.*;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

public class TimedModeTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        // the mode opens after a score over 4000 in the first mode
        RotateItApp.unlockLevel = 2;
    }

    @Test
    public void theClockRunsDownAndEndsTheGame() throws Exception {
        Phone.newGame(1, 1);
        assertEquals(2, RotateItApp.gameMode);
        // timeLeft counts frames at 15 per second, so 300 s is 4500; dropping 10 below shows the
        // clock runs.
        Phone.waitFor(() -> RotateItApp.timeLeft < 300 * 15 - 10);
        assertTrue("the clock shows", Phone.shows(Phone.screen(), Phone.NORMAL_FONT, 130, 192, 46, 7));

        // level 7 has 300 - 2 * 15 seconds (the level number is seeded)
        RotateItApp.levelNumber = 6;
        Phone.finishLevel();
        assertEquals(7, RotateItApp.levelNumber);
        // 270 s is 4050 frames; within 100 of that shows the level's full time was set.
        Phone.waitFor(() -> RotateItApp.timeLeft <= 270 * 15);
        assertTrue(RotateItApp.timeLeft > 270 * 15 - 100);

        // a pick that falls on the last marker type: the one only this mode has
        Phone.app.random = new Random() {
            public int nextInt() {
                return 8;
            }
        };
        // Holds the clock at 376 frames until screen 55 opens.
        Phone.seedUntil(() -> RotateItApp.timeLeft = 376, () -> Phone.app.screenState == 55);
        Phone.waitFor(() -> GameCanvas.frameCounter >= 65);
        Phone.pressUntilState(Phone.SELECT, 29);

        // A clock of 1 runs out on the next tick and ends the game at state 33.
        Phone.seedUntil(() -> RotateItApp.timeLeft = 1, () -> Phone.app.screenState != 29);
        assertEquals(33, Phone.app.screenState);
    }
}
