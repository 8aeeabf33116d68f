/*
 * Walks the main menu up to about, opens it, checks the centred logo and the home icon, then
 * returns with the right soft key to the menu, with about still highlighted.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 5: about shows its logo; the right soft key goes back to the menu. */
public class AboutTest extends GameHarness {

    @Test
    public void aboutAndBack() {
        startToMenu();
        // Up from play wraps to exit, item 5; up again lands on about, item 4.
        press('2', () -> menu.selectedItem == 5);
        press('2', () -> menu.selectedItem == 4);
        press('5', () -> menu.state == 5);
        Image logo = resource("/res/menu/aboutLogo.png");
        Image screen = frame();
        assertTrue(shows(screen, "/res/menu/aboutLogo.png", 120 - logo.getWidth() / 2, 160 - logo.getHeight() / 2));
        assertTrue(shows(screen, "/res/menu/homeIcon.png", 240 - 55, 320 - 22));
        press(RIGHT_SOFT, () -> menu.state == 1);
        assertTrue(shows(frame(), "/res/menu/about1.png", menu.aboutButton.x, menu.aboutButton.y));
    }
}
