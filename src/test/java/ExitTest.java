/*
 * Opens the exit item, at cursor 5, into its confirm screen (state 6) twice. Right soft returns to
 * the menu and leaves the "rotateit" record store empty. Left soft ends the game thread and leaves
 * exactly one record.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void noReturnsYesSavesAndEnds() throws Exception {
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 5);
        Phone.pressUntilState(Phone.SELECT, 6);
        Phone.pressUntilState(Phone.RIGHT_SOFT, -1);
        // Opening with true creates the store if needed, so a missing store reads as zero records.
        assertEquals(0, RecordStore.openRecordStore("rotateit", true).getNumRecords());
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 5);
        Phone.pressUntilState(Phone.SELECT, 6);
        Thread game = (Thread) Phone.get(null, "gameThread");
        Phone.press(Phone.LEFT_SOFT);
        // Waits at most 5 seconds for the thread to end.
        game.join(5000);
        assertFalse("the game thread has ended", game.isAlive());
        assertEquals(1, RecordStore.openRecordStore("rotateit", false).getNumRecords());
    }
}
