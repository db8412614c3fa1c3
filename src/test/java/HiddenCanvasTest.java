/*
 * hideNotify leaves the main menu (state -1) as it is, but in play it opens the pause screen
 * (state 31), which select closes again.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class HiddenCanvasTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void hidingPausesPlayOnly() throws Exception {
        Phone.canvas.hideNotify();
        Thread.sleep(100);
        assertEquals(-1, Phone.app.screenState);
        Phone.newGame(0, 1);
        Phone.canvas.hideNotify();
        Phone.waitFor(() -> GameCanvas.frameCounter >= 65);
        assertEquals(31, Phone.app.screenState);
        Phone.pressUntilState(Phone.SELECT, 29);
    }
}
