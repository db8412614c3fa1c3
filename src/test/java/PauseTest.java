/*
 * Pauses play and toggles sound from pause item 1, then resumes with item 0. Next it opens quit
 * (item 2, reached by up from 0), and right soft returns to the pause menu. Finally it sets three
 * right corners and confirms quit with left soft. The game-over screen must then show the level's
 * 3 * 10 = 30 points added to the total.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void resumeSoundAndQuitWithTheScore() throws Exception {
        Phone.newGame(0, 1);
        Phone.pressUntilState(Phone.RIGHT_SOFT, 31);
        // The pause menu is only used once frameCounter reaches 65.
        Phone.waitFor(() -> GameCanvas.frameCounter >= 65);
        boolean sound = Phone.app.soundOn;
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 1);
        // The press must flip soundOn from whatever it was.
        Phone.pressUntil(Phone.SELECT, () -> Phone.app.soundOn != sound);
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 0);
        Phone.pressUntilState(Phone.SELECT, 29);

        Phone.pressUntilState(Phone.RIGHT_SOFT, 31);
        Phone.waitFor(() -> GameCanvas.frameCounter >= 65);
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 2);
        Phone.pressUntilState(Phone.SELECT, 36);
        Phone.pressUntilState(Phone.RIGHT_SOFT, 31);
        // The counter is set while paused so that quitting scores it.
        RotateItApp.rightCount = 3;
        Phone.waitFor(() -> GameCanvas.frameCounter >= 55);
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 2);
        Phone.pressUntilState(Phone.SELECT, 36);
        Phone.pressUntilState(Phone.LEFT_SOFT, 33);
        assertEquals("the level's score is added", 30, RotateItApp.totalScore);
        Phone.pressUntilState(Phone.SELECT, -1);
    }
}
