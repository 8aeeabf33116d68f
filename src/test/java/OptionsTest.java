/*
 * Opens options as the second menu item and toggles each row with 5, checking the art for each on
 * and off state. A 1 at the end of the image name marks the highlighted row, and 0 marks the other
 * row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 3: the options screen flips sound and vibrate, the current row highlighted; # goes back. */
public class OptionsTest extends GameHarness {

    @Test
    public void rowsFlipTheirSettings() {
        startToMenu();
        press('8', () -> menu.selectedItem == 2);
        press('5', () -> menu.state == 3);
        Image screen = frame();
        assertTrue(shows(screen, "/res/menu/soundon1.png", 61, 98));
        assertTrue(shows(screen, "/res/menu/vibrateon0.png", 43, 144));

        press('5', () -> !menu.soundOn);
        assertTrue(menu.vibrateOn);
        // The off art sits further left than the on art: 60 rather than 61 for sound, 41 rather
        // than 43 for vibrate.
        assertTrue(shows(frame(), "/res/menu/soundoff1.png", 60, 98));
        press('8', () -> menu.optionRow == 1);
        press('5', () -> !menu.vibrateOn);
        screen = frame();
        assertTrue(shows(screen, "/res/menu/soundoff0.png", 60, 98));
        assertTrue(shows(screen, "/res/menu/vibrateoff1.png", 41, 144));
        assertTrue(shows(screen, "/res/menu/homeIcon.png", 240 - 55, 320 - 22));
        press('2', () -> menu.optionRow == 0);
        press('5', () -> menu.soundOn);
        // Flipping sound back leaves vibrate as it was.
        assertEquals(false, menu.vibrateOn);

        press('#', () -> menu.state == 1);
    }
}
