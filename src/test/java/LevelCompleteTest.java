/*
 * Sets the score to level 1's target of 500 mid-ride and follows the game through the reached
 * banner to the level-complete screen, where the score digits are found by their white pixels. The
 * right soft key then starts level 2 with a target of 600 and the score back at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 10: reaching the target shows reached, then the level-complete screen; next level is 100 higher. */
public class LevelCompleteTest extends GameHarness {

    @Test
    public void targetReachedLeadsToTheNextLevel() {
        startRide();
        set(canvas, "score", 500);
        // The reached banner is checked as soon as levelComplete turns true, before the game moves
        // on to the level-complete state.
        await("the target reached", () -> field(canvas, "levelComplete").equals(true));
        Image reached = resource("/res/game/reached.png");
        assertTrue(shows(frame(), "/res/game/reached.png", 120 - reached.getWidth() / 2, 160 - reached.getHeight() / 2));

        await("the level-complete screen", () -> intField(canvas, "state") == STATE_LEVEL_COMPLETED);
        Image screen = frame();
        Image complete = resource("/res/game/complete.png");
        assertTrue(shows(screen, "/res/game/complete.png", 120 - complete.getWidth() / 2, 95));
        // the score, 500, in 19-pixel cells from 120 - 3 * 19 / 2
        assertTrue(count(screen, 0xffffff, 92, 190, 57, 20) > 0);

        press(RIGHT_SOFT, () -> intField(canvas, "state") == STATE_PLAY);
        assertEquals(2, intField(canvas, "level"));
        assertEquals(600, intField(canvas, "targetScore"));
        assertEquals(0, intField(canvas, "score"));
        // gameStarted is false, so the new level opens on its countdown again.
        assertEquals(false, field(canvas, "gameStarted"));
    }
}
