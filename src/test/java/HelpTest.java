/*
 * Opens help as the fourth menu item and checks its title and some white text below it. It then
 * scrolls: 8 cannot go below 0, seventeen taps of 2 stop at 16, and 8 then steps back to 15.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 4: the help text, word-wrapped in the menu's font, scrolls between 0 and 16 lines. */
public class HelpTest extends GameHarness {

    @Test
    public void helpTextScrollsWithinItsBounds() {
        startToMenu();
        press('8', () -> menu.selectedItem == 2);
        press('8', () -> menu.selectedItem == 3);
        press('5', () -> menu.state == 4);
        Image top = frame();
        Image title = resource("/res/helpText.png");
        assertTrue(shows(top, "/res/helpText.png", 120 - title.getWidth() / 2, 8));
        assertTrue(count(top, 0xffffff, 0, 44, 240, 100) > 0);

        // At the top, 8 does not scroll further.
        tap('8');
        assertEquals(0, intField(menu, "helpScroll"));
        // Seventeen taps is one more than the limit, so the last one shows the scroll held at 16.
        for (int line = 1; line <= 17; line++) {
            tap('2');
        }
        assertEquals(16, intField(menu, "helpScroll"));
        assertFalse(same(top, frame()));
        tap('8');
        assertEquals(15, intField(menu, "helpScroll"));

        press(RIGHT_SOFT, () -> menu.state == 1);
    }

    /**
     * Compares the band from y 44 up to 298 across the full 240 width, leaving out the title at
     * the top. It returns false at the first pixel that differs.
     */
    private static boolean same(Image a, Image b) {
        for (int y = 44; y < 298; y++) {
            for (int x = 0; x < 240; x++) {
                if (pixel(a, x, y) != pixel(b, x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
