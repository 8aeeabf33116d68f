/*
 * Ends one ride by time and one by lives, setting the canvas's private fields by reflection and
 * letting the game loop notice. Each ending is checked by its result type and its art, then left
 * by retry and by quit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 11: time out or lives out end the round; right soft key retries, left soft key quits. */
public class GameOverTest extends GameHarness {

    @Test
    public void timeOutRetriesAndLivesOutQuits() {
        startRide();
        set(canvas, "timeLeft", 1);
        await("game over", () -> intField(canvas, "state") == STATE_GAME_OVER);
        assertEquals(0, intField(canvas, "resultType"));
        Image screen = frame();
        Image timeUp = resource("/res/game/timeup.png");
        assertTrue(shows(screen, "/res/game/timeup.png", 120 - timeUp.getWidth() / 2, 55));
        Image again = resource("/res/again0.png");
        // The retry button's expected top-left is 3 pixels in from the right edge and 1 up from
        // the bottom of the 240x320 screen.
        assertTrue(shows(screen, "/res/again0.png", 240 - again.getWidth() - 3, 320 - again.getHeight() - 1));

        press(RIGHT_SOFT, () -> intField(canvas, "state") == STATE_PLAY);
        assertEquals(1, intField(canvas, "level"));
        // Retry gives level 1 back its 60 seconds and 4 lives, whatever the round ended with.
        assertEquals(60, intField(canvas, "timeLeft"));
        assertEquals(4, intField(canvas, "lives"));

        await("the ride", () -> field(canvas, "gameStarted").equals(true));
        set(canvas, "lives", 0);
        await("game over", () -> intField(canvas, "state") == STATE_GAME_OVER);
        assertEquals(1, intField(canvas, "resultType"));
        Image lose = resource("/res/game/lose.png");
        assertTrue(shows(frame(), "/res/game/lose.png", 120 - lose.getWidth() / 2, 65));

        press(LEFT_SOFT, () -> intField(canvas, "state") == STATE_MENU);
        // Quitting after a game over leaves the full menu, not the compact one.
        assertFalse(menu.compactMenu);
        assertEquals(1, menu.state);
    }
}
