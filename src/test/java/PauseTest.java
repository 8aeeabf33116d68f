import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: a drag over the game-menu button, # or the right soft key pause; continue resumes. */
public class PauseTest extends GameHarness {

    @Test
    public void pauseAndContinueKeepTheRound() {
        startRide();
        // Ride until the round has a score or distance worth checking after the pause.
        hold('6', () -> intField(canvas, "score") > 0 || intField(canvas, "bikeX") > 600);

        // A drag off the button does nothing; on it, play pauses into the compact menu.
        display().pointerDragged(20, 300);
        // Three frames give the game time to act on a drag at 20, 300 if it were going to.
        frames(3);
        assertEquals(STATE_PLAY, intField(canvas, "state"));
        // This point, 30 and 16 pixels in from the bottom-right corner, lies on the game-menu
        // button.
        display().pointerDragged(240 - 30, 320 - 16);
        await("the pause menu", () -> intField(canvas, "state") == STATE_MENU && menu.state == 1);
        assertTrue(menu.compactMenu);
        int[] round = round();
        resume();
        assertEquals(round[0], intField(canvas, "level"));
        assertEquals(round[1], intField(canvas, "score"));
        // The clock may lose up to a second across the pause.
        assertTrue(intField(canvas, "timeLeft") >= round[2] - 1);
        assertEquals(round[3], intField(canvas, "lives"));

        press('#', () -> intField(canvas, "state") == STATE_MENU && menu.state == 1);
        resume();
        // After the second resume, the right soft key pauses too.
        press(RIGHT_SOFT, () -> intField(canvas, "state") == STATE_MENU && menu.state == 1);
    }

    private static int[] round() {
        return new int[] {intField(canvas, "level"), intField(canvas, "score"), intField(canvas, "timeLeft"),
            intField(canvas, "lives")};
    }

    /** Continue on top of the compact menu, then 5 on the loading screen. */
    private static void resume() {
        // Each press waits for the selection to change, so it moves one step per press.
        while (menu.selectedItem != 0) {
            int item = menu.selectedItem;
            press('2', () -> menu.selectedItem != item);
        }
        press('5', () -> intField(canvas, "state") == STATE_LOADING);
        press('5', () -> intField(canvas, "state") == STATE_PLAY);
        // Resuming goes straight back to riding, with no countdown.
        assertEquals(true, field(canvas, "gameStarted"));
    }
}
