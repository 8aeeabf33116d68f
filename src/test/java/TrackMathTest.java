/*
 * Checks three private static integer helpers of BikeCanvas by finding them through reflection by
 * name and parameter types and calling them without an instance. Each test compares the returned
 * int against fixed expected values for sine, point angles and segment lengths.
 */
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** BikeCanvas's sine and angle tables, which place the bike on the road, lean it and allow its jumps. */
public class TrackMathTest {

    private static int call(String name, Class<?>[] types, Object... args) throws Exception {
        Method method = BikeCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        // A null receiver works only because the helpers are static; the result is cast to
        // Integer, so a non-int return fails here.
        return (Integer) method.invoke(null, args);
    }

    private static int sin(int degrees) throws Exception {
        return call("sinFixed", new Class<?>[] {int.class}, degrees);
    }

    private static int angle(int ax, int ay, int bx, int by) throws Exception {
        Class<?> i = int.class;
        return call("pointAngle", new Class<?>[] {i, i, i, i}, ax, ay, bx, by);
    }

    @Test
    public void sineCoversEveryQuadrant() throws Exception {
        assertEquals(0, sin(0));
        // Sine is fixed point with 16384 as one, so 0.5 becomes 8192.
        assertEquals(8192, sin(30));
        assertEquals(16384, sin(90));
        assertEquals(8192, sin(150));
        assertEquals(-5604, sin(200));
        assertEquals(-16384, sin(270));
        assertEquals(-8192, sin(330));
        assertEquals(0, sin(360));
        // Inputs outside 0..360 wrap, so -30 acts as 330 and 390 as 30.
        assertEquals(-8192, sin(-30));
        assertEquals(8192, sin(390));
    }

    @Test
    public void anglesFollowScreenY() throws Exception {
        assertEquals(0, angle(0, 0, 10, 0));
        assertEquals(45, angle(0, 0, 10, 10));
        // Screen y grows downward, so a point straight below gives 90, not 270.
        assertEquals(90, angle(0, 0, 0, 10));
        assertEquals(180, angle(10, 0, 0, 0));
        // the road's first downhill and uphill segments
        assertEquals(22, angle(229, 212, 367, 267));
        assertEquals(336, angle(0, 278, 56, 254));
        assertEquals(270, angle(0, 10, 0, 0));
    }

    @Test
    public void segmentLengthUsesTheDominantAxis() throws Exception {
        Class<?> i = int.class;
        Class<?>[] types = {i, i, i, i, i};
        // The horizontal run dominates: 138 divided by cos 22 degrees is about 148.8, expected as
        // 148.
        assertEquals(148, call("segmentLengthAtAngle", types, 229, 212, 367, 267, 22));
        assertEquals(100, call("segmentLengthAtAngle", types, 0, 0, 100, 0, 0));
        assertEquals(100, call("segmentLengthAtAngle", types, 0, 100, 0, 0, 270));
    }
}
