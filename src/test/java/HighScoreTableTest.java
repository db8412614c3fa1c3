/*
 * Opens the high-score table from menu item 2 (state -13) and checks that it draws a title and
 * five entries. For each entry's 7-pixel band it finds the rightmost pixel in the normal text
 * colour. Every entry must end at the same column as the first, which shows the scores are
 * right-aligned.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighScoreTableTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void fiveRightAlignedEntriesThenBack() throws Exception {
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 2);
        Phone.pressUntilState(Phone.SELECT, -13);
        Image table = Phone.screen();
        assertTrue("title", Phone.shows(table, Phone.HIGHLIGHT_FONT, 0, 20, 176, 7));
        // Holds one 176-pixel row of the 176 by 208 screen.
        int[] pixels = new int[176];
        int rightEdge = -1;
        for (int row = 0; row < 5; row++) {
            // entries start on the second line of the text block at y 25
            int last = -1;
            // Entry row r covers y 45 + 10r to 51 + 10r, so row 0 spans y 45 to 51.
            for (int y = 45 + row * 10; y < 52 + row * 10; y++) {
                table.getRGB(pixels, 0, 176, 0, y, 176, 1);
                for (int x = 0; x < 176; x++) {
                    if ((pixels[x] & 0xFFFFFF) == Phone.NORMAL_FONT) {
                        last = Math.max(last, x);
                    }
                }
            }
            assertTrue("entry " + row + " is drawn", last > 0);
            // The first entry's right edge is the column all the others must match.
            if (rightEdge == -1) {
                rightEdge = last;
            }
            assertEquals("scores end in one column", rightEdge, last);
        }
        Phone.pressUntilState(Phone.RIGHT_SOFT, -1);
    }
}
