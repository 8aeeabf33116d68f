/*
 * The mixer and its clip are dynamic proxies. The mixer answers just enough calls to report one
 * clip line and hand it out. Every other call on either proxy returns a default for its return
 * type from nothing. PickupsTest reads clipStarts to see a pickup sound begin.
 */
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test-only stand-in for a sound device, which the test machines lack: Java Sound finds this
 * mixer through META-INF/services, and its clips play nothing but count how often they start.
 */
public class SilentMixerProvider extends MixerProvider {

    /**
     * Static and never reset, because Java Sound makes its own provider instance. Readers only
     * check that the count has grown.
     */
    static final AtomicInteger clipStarts = new AtomicInteger();

    /**
     * The empty subclass body is there because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "silent test mixer", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        // One clip per mixer: every getLine call returns this same proxy.
        Clip clip = (Clip) stub(Clip.class);
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getMixerInfo":
                            return INFO;
                        case "getSourceLineInfo":
                            return new Line.Info[] {new DataLine.Info(Clip.class, null)};
                        case "isLineSupported":
                            // Only a request for a Clip line is supported, and any other line
                            // class is refused.
                            return ((Line.Info) args[0]).getLineClass() == Clip.class;
                        case "getLine":
                            return clip;
                        default:
                            return nothing(method.getReturnType());
                    }
                });
    }

    private static Object stub(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("start")) {
                clipStarts.incrementAndGet();
            }
            return nothing(method.getReturnType());
        });
    }

    /**
     * Returns false, a zero of the right type for int, long and float, "silent" for strings, and
     * null for everything else, including void.
     */
    private static Object nothing(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return type == String.class ? "silent" : null;
    }
}
