/*
 * Calls the board rules directly by reflection while holdGame keeps the game thread waiting at the
 * game-over screen, so no frame touches the board during a check. Each test first lays out a fresh
 * board with Phone.board. It then edits the shared static arrays: cellStarts gives each cell's
 * first index into slotCells, slotCells maps a cell's corner to a slot, and slotValues and
 * slotTimers hold each slot's value and animation timer. Finally it calls one rule and checks the
 * arrays or the rule's return value.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class BoardRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.holdGame();
    }

    @Test
    public void aTurnMovesEachCornerOnAndChangesTheNeighboursThatShareThem() throws Exception {
        Phone.board(4, 5, 5);
        int[] starts = Phone.ints("cellStarts"), slots = Phone.ints("slotCells"), values = Phone.ints("slotValues");
        int[] before = new int[4];
        for (int j = 0; j < 4; j++) {
            // On a 5-wide board cell 6 is row 1, column 1, the cell under the cursor set below.
            before[j] = values[slots[starts[6] + j]];
        }
        RotateItApp.cursorRow = 1;
        RotateItApp.cursorCol = 1;
        Phone.call("rotatePiece");
        for (int j = 0; j < 4; j++) {
            // After a turn each corner holds what the corner before it held, so corner 0 takes
            // corner 3's old value; a timer of -3 marks the turning slots.
            assertEquals(before[(j + 3) % 4], values[slots[starts[6] + j]]);
            assertEquals("the turn is animated", -3, Phone.ints("slotTimers")[slots[starts[6] + j]]);
        }
        // Neighbours share slots, so the turned values must show in them: cell 5's corner 2 sees
        // before[3] and cell 1's corner 3 sees before[0].
        assertEquals("left neighbour's right corner", before[3], values[slots[starts[5] + 2]]);
        assertEquals("upper neighbour's bottom corner", before[0], values[slots[starts[1] + 3]]);
    }

    @Test
    public void finishedPiecesAreFoundAndANewBoardHasNone() throws Exception {
        Phone.board(6, 5, 5);
        // findMatches(false) returns true while no piece is finished, which a freshly laid board
        // must satisfy.
        assertTrue("no finished piece", (Boolean) Phone.call("findMatches", false));
        int start = Phone.ints("cellStarts")[12];
        for (int j = 0; j < 6; j++) {
            // Cell 12 is the centre of the 5 by 5 board; all six of its corners get one shared
            // value.
            Phone.ints("slotValues")[Phone.ints("slotCells")[start + j]] = 153;
        }
        assertFalse("a finished piece", (Boolean) Phone.call("findMatches", false));
        // clearMatches(true) returns false for the finished piece; the findMatches call after it
        // is true again, so the cleared corners took new values.
        assertFalse((Boolean) Phone.call("clearMatches", true));
        assertTrue("re-rolled", (Boolean) Phone.call("findMatches", false));
    }

    @Test
    public void aMatchSpreadsToLinkedCornersOfItsColourOnly() throws Exception {
        Phone.board(4, 5, 5);
        int[] starts = Phone.ints("cellStarts"), slots = Phone.ints("slotCells"), values = Phone.ints("slotValues");
        // Zeroing every slot leaves colour 2 only on the two adjacent centre cells 12 and 13.
        java.util.Arrays.fill(values, 0);
        for (int cell : new int[] { 12, 13 }) {
            for (int j = 0; j < 4; j++) {
                values[slots[starts[cell] + j]] = 2;
            }
        }
        Phone.call("floodMatch", starts[12], 2);
        int[] timers = Phone.ints("slotTimers");
        for (int cell : new int[] { 12, 13 }) {
            for (int j = 0; j < 4; j++) {
                assertTrue("cell " + cell + " corner " + j, timers[slots[starts[cell] + j]] > 0);
            }
        }
        // A slot that does not hold colour 2 must keep timer 0, which shows the spread never
        // crosses into another colour.
        for (int slot = 0; slot < values.length; slot++) {
            if (values[slot] != 2) {
                assertEquals("slot " + slot, 0, timers[slot]);
            }
        }
    }

    @Test
    public void theCentreShapeWinsTheFirstChallengeForEachShape() throws Exception {
        // The bases 56, 0 and 152 are the plain values PlayLevelTest writes for triangles, squares
        // and hexagons.
        winCheck(3, 4, 7, 56);
        winCheck(4, 5, 5, 0);
        winCheck(6, 5, 5, 152);
    }

    private void winCheck(int corners, int rows, int cols, int base) throws Exception {
        Phone.board(corners, rows, cols);
        Phone.call("applyOpeningFlip");
        int[] starts = Phone.ints("cellStarts"), slots = Phone.ints("slotCells"), values = Phone.ints("slotValues");
        for (int cell = 0; cell < starts.length; cell++) {
            // Only cells whose start is negative after applyOpeningFlip belong to the shape; their
            // slots are indexed as cell * corners + j.
            for (int j = 0; starts[cell] < 0 && j < corners; j++) {
                values[slots[cell * corners + j]] = base + 1;
            }
        }
        // Challenge 1 in play state 29, with no animation or win timer pending, is needed before
        // updateBoard checks the shape.
        RotateItApp.challengeMode = 1;
        RotateItApp.busyCount = 0;
        RotateItApp.winTimer = 0;
        Phone.app.screenState = 29;
        TileRenderer renderer = (TileRenderer) Phone.get(null, "renderer");
        renderer.clear();
        assertTrue("shape " + corners, (Boolean) Phone.call("updateBoard"));
        int center = (rows >> 1) * cols + (cols >> 1);
        // Changing one slot to base + 2 breaks the shape. For squares this is cell 1's corner 3;
        // otherwise it is the first slot of the cell left of centre. For triangles on 4 by 7 the
        // centre is 2 * 7 + 3 = 17, so that is cell 16.
        values[corners == 4 ? slots[starts[1] + 3] : slots[Math.abs(starts[center - 1])]] = base + 2;
        renderer.clear();
        assertFalse("shape " + corners, (Boolean) Phone.call("updateBoard"));
        // Restoring state 33 and mode 0 keeps the game thread waiting at the game-over screen for
        // the other tests.
        Phone.app.screenState = 33;
        RotateItApp.challengeMode = 0;
    }
}
