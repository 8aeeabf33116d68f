import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts DreamMidlet in MicroEmulator inside this JVM, as the phone does, and drives it through
 * the host: keys and drags go in through the display, frames come out of the canvas's paint.
 * The emulator holds one MIDlet a JVM, so each test class starts it once.
 */
abstract class GameHarness {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /**
     * These mirror the values of the canvas's private state field, read by reflection, and must
     * match them.
     */
    static final int STATE_MENU = 0, STATE_PLAY = 1, STATE_LEVEL_COMPLETED = 3, STATE_GAME_OVER = 4,
            STATE_LOADING = 5;

    static DreamMidlet midlet;
    static BikeCanvas canvas;
    static MenuScreen menu;

    static void start(int width, int height) {
        // The system class loader makes the MIDlet use the test's own classes, so the casts and
        // direct field reads below work.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "" + width, "" + height,
                "DreamMidlet"});
        // Both are awaited: the MIDlet can be current before startApp has set its canvas.
        await("the MIDlet shows its canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof DreamMidlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof BikeCanvas);
        midlet = (DreamMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = (BikeCanvas) Display.getDisplay(midlet).getCurrent();
        menu = canvas.mainMenu;
    }

    /** Starts the game and waits until the splash has given way to the full main menu. */
    static void startToMenu() {
        start(240, 320);
        // Menu state 1 is the full menu once the splash has gone.
        await("the main menu", () -> menu.state == 1 && field(canvas, "state").equals(STATE_MENU));
    }

    /** From the main menu: Play, then 5 on the loading screen, then the countdown to the ride. */
    static void startRide() {
        startToMenu();
        press('5', () -> field(canvas, "state").equals(STATE_LOADING));
        press('5', () -> field(canvas, "state").equals(STATE_PLAY));
        await("the countdown ends", () -> field(canvas, "gameStarted").equals(true));
    }

    static void await(String what, BooleanSupplier condition) {
        // A condition that never holds fails with the named wait after 30 seconds instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Holds a key down until the game shows the wanted result, then lets it go. */
    static void press(int keyCode, BooleanSupplier until) {
        // The key stays down until the result shows, whichever frame the game reads it in.
        display().keyPressed(keyCode);
        await("key " + keyCode + " to take effect", until);
        display().keyReleased(keyCode);
    }

    /** Holds a key down, repeating it as the phone does, until the game shows the wanted result. */
    static void hold(int keyCode, BooleanSupplier until) {
        display().keyPressed(keyCode);
        await("holding key " + keyCode, () -> {
            // One repeat is sent on every poll, about every 20 ms.
            display().keyRepeated(keyCode);
            return until.getAsBoolean();
        });
        display().keyReleased(keyCode);
    }

    /** Presses a key and lets it go once the game loop has taken it. */
    static void tap(int keyCode) {
        int frame = canvas.frameCount;
        display().keyPressed(keyCode);
        // Two frames must pass, so at least one whole frame follows the press; a count of 10 at
        // the press waits for 12.
        await("key " + keyCode + " to be read", () -> canvas.frameCount > frame + 1);
        display().keyReleased(keyCode);
    }

    /** Waits for the given number of game frames to pass. */
    static void frames(int count) {
        int frame = canvas.frameCount;
        // A count that drops below the start also ends the wait, so a counter that restarts cannot
        // hang it.
        await(count + " frames", () -> canvas.frameCount >= frame + count || canvas.frameCount < frame);
    }

    /** The screen as the canvas paints it now. */
    static Image frame() {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // This paints straight into an offscreen image on the test thread, apart from the display.
        canvas.paint(image.getGraphics());
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so colours compare as plain 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static Image resource(String path) {
        try {
            return Image.createImage(path);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** True when the image at path is drawn with its top-left corner at x, y (two corners compared). */
    static boolean shows(Image screen, String path, int x, int y) {
        Image art = resource(path);
        int w = art.getWidth(), h = art.getHeight();
        // Only two points are compared, each one pixel inside the top-left and bottom-right
        // corners.
        return pixel(screen, x + 1, y + 1) == pixel(art, 1, 1)
                && pixel(screen, x + w - 2, y + h - 2) == pixel(art, w - 2, h - 2);
    }

    /** Counts the pixels of one colour in a rectangle of the screen. */
    static int count(Image screen, int color, int x, int y, int w, int h) {
        int found = 0;
        // This covers columns x to x + w - 1 and rows y to y + h - 1.
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                if (pixel(screen, i, j) == color) {
                    found++;
                }
            }
        }
        return found;
    }

    static Object field(Object owner, String name) {
        try {
            // Only fields declared on the owner's own class are found; an unknown name fails the
            // test.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int intField(Object owner, String name) {
        return ((Integer) field(owner, name)).intValue();
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            // The value must be the boxed type of the field; private fields are set as well.
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
