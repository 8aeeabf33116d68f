import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 2: 2/8 move the selection with wrap-around, in the full menu and in the compact one. */
public class MenuTest extends GameHarness {

    @Test
    public void selectionWrapsInTheFullAndTheCompactMenu() {
        startToMenu();
        assertEquals(1, menu.selectedItem);
        // The full menu has no continue: up from play wraps to exit, down from exit to play.
        press('2', () -> menu.selectedItem == 5);
        Image screen = frame();
        // The suffix 1 marks the selected item and 0 the others.
        assertTrue(shows(screen, "/res/menu/exit1.png", menu.exitButton.x, menu.exitButton.y));
        assertTrue(shows(screen, "/res/menu/play0.png", menu.playButton.x, menu.playButton.y));
        press('8', () -> menu.selectedItem == 1);
        press('8', () -> menu.selectedItem == 2);
        press('2', () -> menu.selectedItem == 1);

        // A started game turns the menu compact, with continue on top.
        press('5', () -> intField(canvas, "state") == STATE_LOADING);
        press('5', () -> intField(canvas, "state") == STATE_PLAY);
        // The right soft key during play opens the menu.
        press(RIGHT_SOFT, () -> intField(canvas, "state") == STATE_MENU && menu.state == 1);
        assertTrue(menu.compactMenu);
        // Continue sits at 58, above the full menu's first row at 68.
        assertEquals(58, menu.continueButton.y);
        press('2', () -> menu.selectedItem == 0);
        assertTrue(shows(frame(), "/res/menu/continue1.png", menu.continueButton.x, 58));
        // Continue joins the cycle only in the compact menu: up from it wraps to exit, down from
        // exit returns to it.
        press('2', () -> menu.selectedItem == 5);
        press('8', () -> menu.selectedItem == 0);
        press('8', () -> menu.selectedItem == 1);
    }
}
