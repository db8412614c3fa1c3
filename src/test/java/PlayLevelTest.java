/*
 * Plays level 1 once for each shape: triangles on 4 by 7, squares and hexagons on 5 by 5. Each run
 * checks a turn, then paints one piece a plain colour so it pops as wrong corners. It then fills
 * the bar to reach the summary, moves to level 2 with the counters reset, and quits to the menu.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayLevelTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void triangles() throws Exception {
        // Arguments are the shape's place in the list, its corners, its rows and its columns.
        play(0, 3, 4, 7);
    }

    @Test
    public void squares() throws Exception {
        play(1, 4, 5, 5);
    }

    @Test
    public void hexagons() throws Exception {
        play(2, 6, 5, 5);
    }

    private void play(int shape, int corners, int rows, int cols) throws Exception {
        Phone.newGame(0, shape);
        assertEquals(corners, RotateItApp.pieceSize);
        assertEquals(rows, RotateItApp.boardRows);
        assertEquals(cols, RotateItApp.boardCols);
        Phone.pressUntil(Phone.RIGHT, () -> RotateItApp.cursorCol == 1);
        Phone.pressUntil(Phone.DOWN, () -> RotateItApp.cursorRow == 1);

        int[] slots = new int[corners];
        // Cell cols + 1 is row 1, column 1 under the cursor; for triangles that is cell 8.
        int start = Phone.ints("cellStarts")[cols + 1];
        for (int j = 0; j < corners; j++) {
            slots[j] = Phone.ints("slotCells")[start + j];
        }
        int[] values = Phone.ints("slotValues");
        int[] turned = new int[corners];
        for (int j = 0; j < corners; j++) {
            // After a turn corner j holds corner j - 1's value; with 4 corners, corner 0 takes
            // corner 3's.
            turned[j] = values[slots[(j + corners - 1) % corners]];
        }
        // Select is repeated until the piece shows the turned values, since a frame can drop a
        // press.
        Phone.pressUntil(Phone.SELECT, () -> Arrays.equals(turned, cornerValues(slots)));

        // a piece whose corners all show one colour pops, counts and fills the bar
        Phone.waitFor(() -> RotateItApp.busyCount == 0);
        int plain = corners == 4 ? 0 : (corners == 3 ? 56 : 152);
        for (int slot : slots) {
            Phone.ints("slotValues")[slot] = plain;
        }
        // Each plain corner counts as wrong and adds to the bar, so both must reach at least the
        // corner count.
        Phone.waitFor(() -> RotateItApp.wrongCount >= corners && RotateItApp.progress >= corners);

        RotateItApp.progress = 100;
        Phone.waitForState(32);
        assertTrue("the summary lists the counters", Phone.shows(Phone.screen(), Phone.NORMAL_FONT, 30, 95, 100, 7));
        // Each wrong corner scores 5, so the total is at least corners * 5.
        assertTrue(RotateItApp.totalScore >= corners * 5);
        Phone.pressUntil(Phone.SELECT, () -> RotateItApp.levelNumber == 2);
        Phone.waitFor(() -> RotateItApp.wrongCount == 0);

        Phone.endGame();
    }

    private static int[] cornerValues(int[] slots) throws Exception {
        int[] values = new int[slots.length];
        for (int j = 0; j < slots.length; j++) {
            values[j] = Phone.ints("slotValues")[slots[j]];
        }
        return values;
    }
}
