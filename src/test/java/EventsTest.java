/*
 * Finishes level 1 on squares, then forces an event marker by pinning the clock one frame before a
 * marker falls due. It checks the page the marker opens. Next it finds the marked cell in the
 * events table and fills its four corners with one colour. That must use the marker up, count a
 * bonus and pop the corners as lit.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class EventsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void firstMarkOpensItsPageAndMatchingItAppliesTheEffect() throws Exception {
        Phone.newGame(0, 1);
        Phone.finishLevel();
        // markers come every 375 frames; the clock is seeded to the frame before one
        Phone.seedUntil(() -> RotateItApp.timeLeft = 376, () -> Phone.app.screenState == 47);
        // The page is only captured after frameCounter reaches 65.
        Phone.waitFor(() -> GameCanvas.frameCounter >= 65);
        assertTrue("the page shows the marker's picture", Phone.shows(Phone.screen(), 0x00E6E6, 78, 40, 20, 15));
        Phone.pressUntilState(Phone.SELECT, 29);

        int[][] events = (int[][]) Phone.get(null, "events");
        int marked = -1;
        for (int i = 0; i < events.length; i++) {
            // events[i][0] is 1 for a marked entry; [2] and [3] are its row and column.
            if (events[i][0] == 1) {
                marked = i;
            }
        }
        assertTrue(marked >= 0);
        // Row * 5 + column gives the cell index on the 5-wide square board.
        int start = Phone.ints("cellStarts")[events[marked][2] * 5 + events[marked][3]];
        // Waiting for busyCount 0 lets animations finish before the corners are written.
        Phone.waitFor(() -> RotateItApp.busyCount == 0);
        for (int j = 0; j < 4; j++) {
            Phone.ints("slotValues")[Phone.ints("slotCells")[start + j]] = 2;
        }
        Phone.waitFor(() -> RotateItApp.bonusCount == 1);
        assertEquals("the marker is used up", 0, events[marked][0]);
        Phone.waitFor(() -> RotateItApp.rightCount >= 4);
        // rightCount counts lit corners that popped and wrongCount plain ones.
        assertEquals("its corners popped lit, none plain", 0, RotateItApp.wrongCount);
    }
}
