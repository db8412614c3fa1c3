/*
 * Walks the six main-menu items, checking that the cursor wraps both ways. Each item must open its
 * screen and lead back to the menu with right soft.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void sixItemsWrapAndOpenTheirScreens() throws Exception {
        // Up from item 0 must reach item 5 and down from 5 must reach 0, which shows the wrap.
        Phone.pressUntil(Phone.UP, () -> Phone.app.cursor == 5);
        Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == 0);
        // The screen state each item opens, by cursor position.
        int[] opens = { -9, -12, -13, -11, -14, 6 };
        for (int item = 0; item < opens.length; item++) {
            final int wanted = item;
            if (Phone.app.cursor != wanted) {
                Phone.pressUntil(Phone.DOWN, () -> Phone.app.cursor == wanted);
            }
            Phone.pressUntilState(Phone.SELECT, opens[item]);
            Phone.pressUntilState(Phone.RIGHT_SOFT, -1);
            Phone.waitFor(() -> Phone.app.cursor == 0);
        }
    }
}
