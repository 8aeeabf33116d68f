import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 12: a screen that is not 240 wide shows the "not supported" text and ignores keys. */
public class LandscapeTest extends GameHarness {

    @Test
    public void landscapeShowsTextAndIgnoresKeys() {
        // A landscape screen, 320 wide and 240 high.
        start(320, 240);
        await("the main menu behind the text", () -> menu.state == 1);
        Image screen = frame();
        // A white background with black text in the middle band.
        assertEquals(0xffffff, pixel(screen, 5, 5));
        assertTrue(count(screen, 0x000000, 0, 80, 320, 80) > 0);

        // The key is held for three frames, yet the selection stays on play.
        display().keyPressed('8');
        frames(3);
        display().keyReleased('8');
        assertEquals(1, menu.selectedItem);
    }
}
