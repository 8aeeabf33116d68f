import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 6: 5 on Exit ends the MIDlet; the host goes back to its launcher. */
public class ExitTest extends GameHarness {

    @Test
    public void exitEndsTheMidlet() {
        startToMenu();
        press('2', () -> menu.selectedItem == 5);
        // No release follows, since the MIDlet is to be gone by then.
        display().keyPressed('5');
        // The bridge then holds some other MIDlet, or none.
        await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
