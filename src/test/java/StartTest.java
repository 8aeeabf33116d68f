/*
 * Starts the MIDlet on a 240x320 screen and checks that the first frame is the splash with the
 * logo centred, with the menu still in state 0. It then waits for the menu to appear without a key
 * press and checks the background, the game logo, the elephant and the play and exit buttons.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: the host starts DreamMidlet; the splash shows, then the main menu by itself. */
public class StartTest extends GameHarness {

    @Test
    public void splashGivesWayToTheMainMenu() {
        start(240, 320);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        Image splash = frame();
        assertEquals(0, menu.state);
        assertTrue(shows(splash, "/res/menu/splash.jpg", 0, 0));
        Image logo = resource("/res/menu/logo.png");
        assertTrue(shows(splash, "/res/menu/logo.png", 120 - logo.getWidth() / 2, 160 - logo.getHeight() / 2));

        await("the main menu", () -> menu.state == 1);
        Image screen = frame();
        assertTrue(shows(screen, "/res/menu/menubg.jpg", 0, 0));
        Image gameLogo = resource("/res/menu/gamelogo.png");
        assertTrue(shows(screen, "/res/menu/gamelogo.png", 120 - gameLogo.getWidth() / 2, 4));
        assertTrue(shows(screen, "/res/menu/elephant.png", 0, 320 - resource("/res/menu/elephant.png").getHeight()));
        assertTrue(shows(screen, "/res/menu/play1.png", menu.playButton.x, 68));
        // Exit's top is four 48-pixel rows below play's 68, and exit is drawn unselected while
        // play is highlighted.
        assertTrue(shows(screen, "/res/menu/exit0.png", menu.exitButton.x, 68 + 4 * 48));
    }
}
