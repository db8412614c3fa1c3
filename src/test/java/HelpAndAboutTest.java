/*
 * Opens Help (item 1, state -12) and About (item 4, state -14). Each text scrolls down only as far
 * as its last line, and the down arrow shows only while more text remains. Up scrolls back to the
 * top, and right soft returns to the menu with the cursor at 0.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpAndAboutTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void textScrollsWithinItsLengthAndGoesBack() throws Exception {
        for (int item : new int[] { 1, 4 }) {
            if (Phone.app.cursor != item) {
                Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == item);
            }
            Phone.pressUntilState(Phone.SELECT, item == 1 ? -12 : -14);
            // The arrow is drawn in 0xDCDCDC inside a 16 by 10 box at x 80, y 198.
            assertTrue("the down arrow shows below", Phone.shows(Phone.screen(), 0xDCDCDC, 80, 198, 16, 10));
            Phone.pressUntil(Phone.DOWN, () -> Phone.canvas.scrollOffset > 0);
            Phone.press(Phone.DOWN);
            // Each scrollOffset read follows a repaint through screen().
            Phone.screen();
            int end = Phone.canvas.scrollOffset;
            Phone.press(Phone.DOWN);
            Phone.screen();
            // A second press after the end leaves the offset unchanged.
            assertEquals("scrolling stops at the last line", end, Phone.canvas.scrollOffset);
            assertFalse("no down arrow at the end", Phone.shows(Phone.screen(), 0xDCDCDC, 80, 198, 16, 10));
            Phone.pressUntil(Phone.UP, () -> Phone.canvas.scrollOffset == 0);
            Phone.pressUntilState(Phone.RIGHT_SOFT, -1);
            Phone.waitFor(() -> Phone.app.cursor == 0);
        }
    }
}
