/*
 * Starts the host with a file-backed record store. It writes the profile with persistState(1),
 * overwrites every saved field, and reads the profile back with persistState(0). Each field must
 * return to its written value, and the music track must start at the highest unlocked one.
 */
import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("--rms", "file");
    }

    @Test
    public void aWrittenProfileReadsBackWhole() throws Exception {
        Phone.app.soundOn = false;
        RotateItApp.backgroundIndex = 3;
        RotateItApp.maxUnlock = 2;
        RotateItApp.unlockLevel = 2;
        RotateItApp.highScoreNames[1] = "ABCD";
        RotateItApp.highScores[1] = 7777;
        Phone.app.typeCounts[4] = 1;
        // The saved game is five ints.
        RotateItApp.savedState = new int[] { 3, 6, 900, 2, 0 };
        Phone.call("persistState", (byte) 1);
        // The store files go under the temporary user.home that Phone.start sets.
        assertTrue(new File(System.getProperty("user.home"), ".microemulator").isDirectory());

        // Each field is set away from its written value so that only the read can restore it.
        Phone.app.soundOn = true;
        RotateItApp.backgroundIndex = 0;
        RotateItApp.maxUnlock = 0;
        RotateItApp.musicTrack = 0;
        RotateItApp.unlockLevel = 0;
        RotateItApp.highScoreNames[1] = "";
        RotateItApp.highScores[1] = 0;
        Phone.app.typeCounts[4] = 0;
        RotateItApp.savedState = new int[5];
        Phone.call("persistState", (byte) 0);

        assertFalse(Phone.app.soundOn);
        assertEquals(3, RotateItApp.backgroundIndex);
        assertEquals(2, RotateItApp.maxUnlock);
        // musicTrack is set to 0 before the read and comes back as 2, the highest unlocked track.
        assertEquals("music starts at the highest track", 2, RotateItApp.musicTrack);
        assertEquals(2, RotateItApp.unlockLevel);
        assertEquals("ABCD", RotateItApp.highScoreNames[1]);
        assertEquals(7777, RotateItApp.highScores[1]);
        assertEquals(1, Phone.app.typeCounts[4]);
        assertArrayEquals(new int[] { 3, 6, 900, 2, 0 }, RotateItApp.savedState);
    }
}
