/*
 * Records every screenState the app passes through while starting and checks that the last four
 * are -6, -5, -3 and -1. It then checks that tile sprites are loaded and that the main menu is
 * drawn with its first item highlighted.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenLoadingThenMainMenu() throws Exception {
        final List<Integer> seen = new ArrayList<Integer>();
        // Adds a state only when it differs from the last one seen, and stops once -1 (the menu)
        // is recorded.
        Thread watcher = new Thread(() -> {
            while (seen.isEmpty() || seen.get(seen.size() - 1) != -1) {
                if (Phone.app != null && (seen.isEmpty() || seen.get(seen.size() - 1) != Phone.app.screenState)) {
                    seen.add(Phone.app.screenState);
                }
                Thread.yield();
            }
        });
        watcher.start();
        Phone.start();
        // Waits at most five seconds, so a start that never reaches the menu fails the assertion
        // rather than hanging.
        watcher.join(5000);
        assertTrue(seen.toString(), seen.toString().endsWith("-6, -5, -3, -1]"));
        Image[][] sprites = ((TileRenderer) Phone.get(null, "renderer")).tileImages;
        assertNotNull(sprites[1][253]);
        assertNotNull(sprites[0][303]);
        Image menu = Phone.screen();
        assertTrue("the first item is highlighted", Phone.shows(menu, Phone.HIGHLIGHT_FONT, 0, 141, 176, 8));
        assertTrue("the other items are drawn", Phone.shows(menu, Phone.NORMAL_FONT, 0, 151, 176, 48));
    }
}
