/*
 * On a fresh profile modes 1 and 2 are locked: select keeps the mode list (state -9) and shows a
 * note. Mode 0 opens the shape list (state -10). Shape 1 leads to the level 1 introduction (state
 * 42) with four-corner pieces and gameMode 1.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void lockedModesAreRefusedThenShapeAndIntroduction() throws Exception {
        Phone.pressUntilState(Phone.SELECT, -9);
        for (int mode = 1; mode <= 2; mode++) {
            final int wanted = mode;
            Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == wanted);
            Phone.press(Phone.SELECT);
            Thread.sleep(100);
            assertEquals("refused", -9, Phone.app.screenState);
            // The note is found as normal-colour text in the band from y 74 to 104.
            assertTrue("note 35 shows", Phone.shows(Phone.screen(), Phone.NORMAL_FONT, 0, 74, 176, 30));
        }
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 0);
        Phone.pressUntilState(Phone.SELECT, -10);
        assertTrue("a description shows", Phone.shows(Phone.screen(), Phone.NORMAL_FONT, 0, 50, 176, 30));
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 1);
        // Select is pressed only until the shape list closes, because a second press at the
        // introduction would skip it.
        Phone.pressUntil(Phone.SELECT, () -> Phone.app.screenState != -10);
        Phone.waitForState(42);
        assertEquals(1, RotateItApp.levelNumber);
        assertEquals(4, RotateItApp.pieceSize);
        assertEquals(1, RotateItApp.gameMode);
        Phone.pressUntilState(Phone.SELECT, 29);
    }
}
