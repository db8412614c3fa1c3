/*
 * Drives the settings page (-11) with key presses, checking three settings: the sound line redraws
 * when toggled, each background loads and draws, and resetting high scores keeps them or restores
 * the defaults, depending on the soft key chosen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void soundBackgroundAndResetHighScores() throws Exception {
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 3);
        Phone.pressUntilState(Phone.SELECT, -11);
        boolean sound = Phone.app.soundOn;
        // Counts highlight-colour pixels in the sound line so the redraw after the toggle can be
        // told apart.
        int shown = Phone.count(Phone.screen(), Phone.HIGHLIGHT_FONT, 0, 156, 176, 7);
        Phone.pressUntil(Phone.SELECT, () -> Phone.app.soundOn != sound);
        assertNotEquals("the line shows the new setting", shown, Phone.count(Phone.screen(), Phone.HIGHLIGHT_FONT, 0, 156, 176, 7));

        TileRenderer renderer = (TileRenderer) Phone.get(null, "renderer");
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 2);
        for (int background = 1; background <= 5; background++) {
            final int next = background;
            // Each press moves one background on, and every one from 1 to 5 loads a source image.
            Phone.pressUntil(Phone.SELECT, () -> RotateItApp.backgroundIndex == next);
            assertNotNull(renderer.sourceImage);
        }
        assertTrue("BG_5 is drawn behind the menu", Phone.shows(Phone.screen(), 0x230F28, 88, 60, 1, 1));
        // One more press after 5 wraps to 0, which clears the image.
        Phone.pressUntil(Phone.SELECT, () -> RotateItApp.backgroundIndex == 0);
        assertNull(renderer.sourceImage);

        // Slot 0 is overwritten first so that a kept table and a reset one give different results.
        RotateItApp.highScores[0] = 1;
        RotateItApp.highScoreNames[0] = "ZZZZ";
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 1);
        Phone.pressUntilState(Phone.SELECT, 7);
        Phone.pressUntilState(Phone.RIGHT_SOFT, -11);
        assertEquals(1, RotateItApp.highScores[0]);
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 1);
        Phone.pressUntilState(Phone.SELECT, 7);
        // Left soft at the confirm page (7) resets the table, so slot 0 shows the default 10000
        // and JACK again.
        Phone.pressUntilState(Phone.LEFT_SOFT, -13);
        assertEquals(10000, RotateItApp.highScores[0]);
        assertEquals("JACK", RotateItApp.highScoreNames[0]);
    }
}
