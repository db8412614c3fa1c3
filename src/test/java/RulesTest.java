/*
 * Checks two game rules on the shared RotateItApp by setting its static fields directly and
 * calling its methods. One rule is where insertHighScore places a score in the five-entry table.
 * The other is how addEvent drops event types the game mode does not allow, caps how many events
 * stay live, and opens a page on an event's first showing. Live events are counted through the
 * private events array with live.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.holdGame();
    }

    @Test
    public void aScoreTakesTheFirstEntryItBeatsAndPushesTheRestDown() throws Exception {
        Phone.call("resetHighScores");
        RotateItApp.totalScore = 0;
        assertEquals(0, Phone.app.insertHighScore());
        RotateItApp.totalScore = 1000;
        // 1000 does not beat the lowest entry, 1500, so the call returns 0 and the table keeps its
        // reset values.
        assertEquals(0, Phone.app.insertHighScore());
        assertEquals("[10000, 6000, 4500, 3000, 1500]", Arrays.toString(RotateItApp.highScores));
        RotateItApp.totalScore = 5000;
        // 5000 beats 4500 at index 2, so the call returns 1 and selects slot 2. Entries from there
        // shift down one, 1500 drops off, and the name list shifts the same way.
        assertEquals(1, Phone.app.insertHighScore());
        assertEquals(2, RotateItApp.selectedSlot);
        assertEquals("[10000, 6000, 4500, 4500, 3000]", Arrays.toString(RotateItApp.highScores));
        assertEquals("[JACK, KATE, DAVE, DAVE, SEAN]", Arrays.toString(RotateItApp.highScoreNames));
    }

    @Test
    public void eventsAreFilteredByModeCappedAndOpenTheirPageOnce() throws Exception {
        Phone.board(4, 5, 5);
        Arrays.fill(Phone.app.typeCounts, 1);
        RotateItApp.gameMode = 1;
        for (int type : new int[] { 9, 2, 3, 1 }) {
            Phone.app.addEvent(type, 0, 0, 0);
        }
        // Of the four types, mode 1 adds only type 1, while mode 2 below accepts types 9 and 2.
        assertEquals(0, live(9) + live(2) + live(3));
        assertEquals(1, live(1));
        RotateItApp.gameMode = 2;
        Phone.app.addEvent(9, 0, 1, 0);
        Phone.app.addEvent(2, 0, 2, 0);
        assertEquals(2, live(9) + live(2));

        Phone.call("resetEvents");
        for (int i = 0; i < 12; i++) {
            Phone.app.addEvent(5, i / 5, i % 5, 0);
        }
        assertEquals("at most ten jackpots", 10, live(5));
        for (int i = 0; i < 70; i++) {
            Phone.app.addEvent(6, 1, 1, 0);
        }
        // The 10 jackpots still hold their slots, so 70 type-6 adds stop at 54, filling all 64.
        assertEquals("64 slots in all", 54, live(6));

        Phone.call("resetEvents");
        Phone.app.typeCounts[3] = 0;
        // With typeCounts[3] cleared, the first type-4 event switches screenState to 50 and the
        // second leaves it at 29.
        Phone.app.addEvent(4, 2, 2, 0);
        assertEquals("the first opens its page", 50, Phone.app.screenState);
        Phone.app.addEvent(4, 2, 3, 0);
        assertEquals("later ones keep play", 29, Phone.app.screenState);
        // Puts the shared app back in play state and mode 1 for whatever runs next.
        Phone.app.screenState = 33;
        RotateItApp.gameMode = 1;
    }

    /**
     * Counts entries of the static events array, read by field name with no instance, whose first
     * value is the given type.
     */
    private static int live(int type) throws Exception {
        int count = 0;
        for (int[] event : (int[][]) Phone.get(null, "events")) {
            if (event[0] == type) {
                count++;
            }
        }
        return count;
    }
}
