import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Job 8: riding into items: score bonus, extra life, clock, and the rabbit and bee that hurt. */
public class PickupsTest extends GameHarness {

    /**
     * Atomic, because vibrations are counted on the game's thread and read on the test's.
     */
    private final AtomicInteger vibrations = new AtomicInteger();

    @Test
    public void itemsChangeScoreLivesAndTime() {
        startRide();
        watchVibrations();
        // Loading the sound depends on SilentMixerProvider providing a line.
        assertNotNull("the score sound is loaded", field(canvas, "scorePlayer"));

        int score = intField(canvas, "score");
        // The shield keeps the bonus from arriving together with a hit.
        shield();
        placeOnBike("scoreBonus");
        await("the score bonus", () -> intField(canvas, "score") != score);
        int bonus = intField(canvas, "score") - score;
        // Only these three values are accepted for a score bonus.
        assertTrue("bonus " + bonus, bonus == 60 || bonus == 90 || bonus == 120);
        assertEquals(bonus, intField(canvas, "bonusValue"));
        // The pickup sound is seen as a clip start on the silent mixer.
        await("the pickup sound", () -> SilentMixerProvider.clipStarts.get() > 0);

        set(canvas, "lives", 4);
        shield();
        placeOnBike("extraLife");
        await("the extra life", () -> intField(canvas, "lives") == 5);
        // Five is the most.
        await("the +1 label to go", () -> field(canvas, "lifeBonusShown").equals(false));
        // A second extra life shows its label again, but lives stay at 5.
        shield();
        placeOnBike("extraLife");
        await("the second extra life", () -> field(canvas, "lifeBonusShown").equals(true));
        assertEquals(5, intField(canvas, "lives"));

        set(canvas, "timeLeft", 30);
        placeOnBike("clock");
        await("the clock", () -> intField(canvas, "timeLeft") > 30);
        int seconds = intField(canvas, "clockBonusValue");
        // A clock adds between 3 and 6 seconds.
        assertTrue("clock " + seconds, seconds >= 3 && seconds <= 6);
        // The clock's own label: its seconds beside secs.png, in the HUD labels' colour, below the HUD.
        await("the clock label", () -> count(frame(), 0x204060, 0, 60, 240, 230) > 0);

        // The rabbit and the bee each cost one life and vibrate once.
        assertEquals(1, hit("rabbit", 4));
        assertEquals(1, hit("bee", 3));
        // With vibrate off in the options a hit still costs a life but does not vibrate.
        menu.vibrateOn = false;
        assertEquals(0, hit("bee", 2));
    }

    /** Puts the item on the bike and returns how often the phone vibrated for the hit. */
    private int hit(String item, int livesAfter) {
        // The earlier hit's flag must clear first, or the next item cannot hit.
        await("the last hit to wear off", () -> field(canvas, "hitFlag").equals(false));
        set(canvas, "lives", livesAfter + 1);
        set(canvas, "rabbitHitting", false);
        int before = vibrations.get();
        // The lives are set one above the expected count, so each hit must take exactly one.
        placeOnBike(item);
        await(item + " to hit", () -> field(canvas, "hitFlag").equals(true));
        assertEquals(livesAfter, intField(canvas, "lives"));
        set(canvas, item + "X", -500);
        return vibrations.get() - before;
    }

    /** Blocks hits for a while, so only the item under test touches the bike. */
    private static void shield() {
        set(canvas, "hitTimer", 0);
        set(canvas, "hitFlag", true);
    }

    /**
     * Fields are found by name, so each item needs fields named with its prefix plus Active, X and
     * Y; the item lands 50 above and 10 behind the bike.
     */
    private static void placeOnBike(String item) {
        set(canvas, item + "Active", true);
        set(canvas, item + "Y", intField(canvas, "bikeY") - 50);
        set(canvas, item + "X", intField(canvas, "bikeX") - 10);
    }

    /** Counts the host's vibrations by wrapping its device. */
    private void watchVibrations() {
        // Every call passes through to the real device; only calls to vibrate are counted.
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class[] {Device.class}, (proxy, method, args) -> {
                    if (method.getName().equals("vibrate")) {
                        vibrations.incrementAndGet();
                    }
                    // Methods without arguments pass args as null, which invoke accepts.
                    return method.invoke(device, args);
                }));
    }
}
