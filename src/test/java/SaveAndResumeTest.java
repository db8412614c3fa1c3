/*
 * Plays and saves one level, then checks both paths from the menu. Continue restores the level,
 * piece size and score from savedState. New Game on a save shows a warning (-16), where one soft
 * key keeps the save and the other clears it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveAndResumeTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void continueResumesAndNewGameWarnsBeforeErasing() throws Exception {
        Phone.newGame(0, 2);
        Phone.finishLevel();
        int score = RotateItApp.totalScore;
        // Finishing level 1 fills all five saved values, with the running score in the middle.
        assertArrayEquals(new int[] { 1, 6, score, 1, 0 }, RotateItApp.savedState);
        Phone.endGame();

        Phone.pressUntilState(Phone.SELECT, -15);
        Phone.pressUntil(Phone.SELECT, () -> Phone.app.screenState != -15);
        Phone.waitFor(() -> RotateItApp.levelNumber == 2);
        assertEquals(6, RotateItApp.pieceSize);
        assertEquals(score, RotateItApp.totalScore);
        Phone.endGame();

        Phone.pressUntilState(Phone.SELECT, -15);
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 1);
        Phone.pressUntilState(Phone.SELECT, -9);
        Phone.pressUntilState(Phone.SELECT, -16);
        // The right soft key backs out to -15 with the first saved value still 1; the left soft
        // key goes on to -10 and zeroes it.
        Phone.pressUntilState(Phone.RIGHT_SOFT, -15);
        assertEquals(1, RotateItApp.savedState[0]);
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 1);
        Phone.pressUntilState(Phone.SELECT, -9);
        Phone.pressUntilState(Phone.SELECT, -16);
        Phone.pressUntilState(Phone.LEFT_SOFT, -10);
        assertEquals(0, RotateItApp.savedState[0]);
    }
}
