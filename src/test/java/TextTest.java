/*
 * Checks GameCanvas text handling. getString looks up strings by id, with a survival-mode override
 * and a fallback for unknown ids, and drawWrappedText wraps words, handles breaks and highlights,
 * and limits scrolling.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void stringsByIdWithTheSurvivalPageAndUnknownIds() {
        assertEquals("NEW GAME", Phone.canvas.getString(0));
        assertEquals("TOTAL SCORE", Phone.canvas.getString(75));
        // An id with no string comes back as a question mark followed by the id.
        assertEquals("?76", Phone.canvas.getString(76));
        String page = Phone.canvas.getString(53);
        RotateItApp.gameMode = 4;
        // In mode 4, id 53 gives the same text as id 65; in mode 1 it gives a different page.
        assertEquals(Phone.canvas.getString(65), Phone.canvas.getString(53));
        RotateItApp.gameMode = 1;
        assertNotEquals(page, Phone.canvas.getString(65));
    }

    @Test
    public void wordsWrapAtTheWidthAndBreaksAndHighlightsApply() {
        Image image = draw("AAAA BBBB CCCC", 80, 12, 9);
        assertTrue("first line, two words", Phone.shows(image, Phone.NORMAL_FONT, 56, 10, 10, 7));
        assertTrue("second line", Phone.shows(image, Phone.NORMAL_FONT, 74, 20, 28, 7));
        assertFalse("the second line holds one word", Phone.shows(image, Phone.NORMAL_FONT, 56, 20, 14, 7));
        // The offset of 9 comes back as 0 because two lines fit in the window.
        assertEquals("two lines fit: no scrolling", 0, Phone.canvas.scrollOffset);

        // A leading tilde draws the first line in the highlight font, and the caret starts a
        // second line in the normal font.
        image = draw("~AA^BB", 176, 12, 0);
        assertTrue(Phone.shows(image, Phone.HIGHLIGHT_FONT, 0, 10, 176, 7));
        assertFalse(Phone.shows(image, Phone.NORMAL_FONT, 0, 10, 176, 7));
        assertTrue(Phone.shows(image, Phone.NORMAL_FONT, 0, 20, 176, 7));
    }

    @Test
    public void scrollingStopsAtTheLastLine() {
        // six lines in a window of three
        Image image = draw("A^B^C^D^E^F", 176, 4, 9);
        // A requested offset of 9 is held to 3, six lines less the three rows shown.
        assertEquals(3, Phone.canvas.scrollOffset);
        for (int row = 0; row < 3; row++) {
            assertTrue("row " + row, Phone.shows(image, Phone.NORMAL_FONT, 0, 10 + row * 10, 176, 7));
        }
        assertFalse(Phone.shows(image, Phone.NORMAL_FONT, 0, 40, 176, 7));
    }

    /**
     * Draws onto a black 176x208 image and sets scrollOffset first, because drawWrappedText reads
     * it and writes back the clamped value.
     */
    private static Image draw(String text, int width, int lines, int scroll) {
        Image image = Image.createImage(176, 208);
        Graphics graphics = image.getGraphics();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        Phone.canvas.scrollOffset = scroll;
        Phone.canvas.drawWrappedText(graphics, text, width, lines, 0);
        return image;
    }
}
