/*
 * Key 0 does nothing outside play. In play, with no track unlocked, it shows a hint instead of
 * changing music. With two tracks unlocked it steps through tracks 1, 2 and back to 0.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MusicTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void keyZeroSaysNoTrackThenCyclesUnlockedTracks() throws Exception {
        Phone.canvas.keyPressed(Phone.KEY_0);
        // keyStates[13] holds key 0; outside play the press is not recorded.
        assertFalse("key 0 is ignored outside play", Phone.canvas.keyStates[13]);
        Phone.canvas.keyReleased(Phone.KEY_0);

        Phone.newGame(0, 1);
        Phone.pressUntil(Phone.KEY_0, () -> RotateItApp.hintTimer > 0);
        assertTrue("string 74 shows at the top", Phone.shows(Phone.screen(), Phone.HIGHLIGHT_FONT, 16, 23, 151, 7));

        // two tracks unlocked, as 3000 points would
        RotateItApp.maxUnlock = 2;
        for (int track : new int[] { 1, 2, 0 }) {
            // Each press waits for musicTimer to read 40 first.
            Phone.waitFor(() -> RotateItApp.musicTimer == 40);
            Phone.pressUntil(Phone.KEY_0, () -> RotateItApp.musicTrack == track);
        }
    }
}
