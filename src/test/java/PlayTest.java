import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 7: Play, the loading screen, the countdown, then accelerate and jump with the HUD drawn. */
public class PlayTest extends GameHarness {

    @Test
    public void rideAcceleratesScrollsAndJumps() {
        startToMenu();
        // The loading screen centres its touch-to-continue image.
        press('5', () -> intField(canvas, "state") == STATE_LOADING);
        Image touch = resource("/res/touchToContinue.png");
        assertTrue(shows(frame(), "/res/touchToContinue.png", 120 - touch.getWidth() / 2, 160 - touch.getHeight() / 2));
        press('5', () -> intField(canvas, "state") == STATE_PLAY);

        // The countdown opens on the target score, 500 on level 1.
        assertEquals(500, intField(canvas, "targetScore"));
        Image intro = frame();
        Image target = resource("/res/game/target.png");
        assertTrue(shows(intro, "/res/game/target.png", 120 - target.getWidth() / 2, 100));
        // The target's white digits fall in the 60-pixel band around x 120.
        assertTrue(count(intro, 0xffffff, 120 - 30, 141, 60, 20) > 0);
        await("the countdown's 3", () -> intField(canvas, "countdownTicks") >= 30);
        await("the ride", () -> field(canvas, "gameStarted").equals(true));

        // Waiting until the bike is on the road keeps a landing from skewing the distances.
        await("the bike on the road", () -> field(canvas, "onTrack").equals(true));
        int bikeX = intField(canvas, "bikeX");
        int cameraX = intField(canvas, "cameraX");
        // The camera follows the bike: 200 pixels of riding move it more than 150.
        hold('6', () -> intField(canvas, "bikeX") > bikeX + 200);
        assertTrue(intField(canvas, "cameraX") > cameraX + 150);

        await("the bike on the road", () -> field(canvas, "onTrack").equals(true));
        int bikeY = intField(canvas, "bikeY");
        // bumped marks the take-off; y shrinks as the bike rises.
        hold('2', () -> field(canvas, "bumped").equals(true));
        await("the bike to rise", () -> intField(canvas, "bikeY") < bikeY - 10);

        Image hud = frame();
        // The HUD labels at the top left and top centre, and the game-menu button in the
        // bottom-right corner.
        assertTrue(shows(hud, "/res/game/level.png", 4, 4));
        assertTrue(shows(hud, "/res/game/points.png", 110, 3));
        assertTrue(shows(hud, "/res/game/time.png", 4, 33));
        assertTrue(shows(hud, "/res/gameMenu0.png", 240 - 60, 320 - 32));
        // level, score and time, each just right of its label
        assertTrue(count(hud, 0xffffff, 56, 4, 15, 20) > 0);
        assertTrue(count(hud, 0xffffff, 162, 4, 15, 20) > 0);
        // The time gets 30 pixels, room for two 15-pixel digits.
        assertTrue(count(hud, 0xffffff, 56, 34, 30, 20) > 0);

        // Near the track's end no rabbit fits ahead; the ride goes on to the wrap, and the items
        // come back on the new lap.
        await("the bike on the road", () -> field(canvas, "onTrack").equals(true));
        set(canvas, "rabbitActive", false);
        set(canvas, "segmentIndex", 176);
        // The segment index dropping below 176 marks the wrap to the track's start.
        hold('6', () -> intField(canvas, "segmentIndex") < 176);
        // On the new lap the items are placed again within the first 2000 pixels.
        await("items on the new lap", () -> field(canvas, "rabbitActive").equals(true)
                && intField(canvas, "rabbitX") < 2000 && intField(canvas, "scoreBonusX") < 2000);
    }
}
