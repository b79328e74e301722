import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

/**
 * Starts a MIDlet of the game in a headless MicroEmulator inside the test's JVM (one phone a JVM:
 * surefire forks one for each test class), with a record store in memory, and runs test code in
 * the MIDlet's own class loader. Only there does the code share the game's classes, statics and
 * resources. MicroEmulator prints what the game throws while it paints, logs what ends the game's
 * loop, and goes on; each throwable printed or logged so fails the scenario that was running.
 */
public final class Phone {

    private static ClassLoader midletLoader;

    private static final List<Throwable> thrown = new ArrayList<Throwable>();

    public static synchronized void start(String midlet) throws Exception {
        if (midletLoader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        // Listen before the phone starts: its class loader logs from other threads once it runs.
        Logger.addAppender(new LoggerAppender() {
            public void append(LoggingEvent event) {
                if (event.getThrowable() != null) {
                    record(event.getThrowable());
                }
            }
        });
        // Throwable.printStackTrace hands the throwable itself to println first.
        System.setErr(new PrintStream(System.err, true) {
            public void println(Object line) {
                if (line instanceof Throwable) {
                    record((Throwable) line);
                }
                super.println(line);
            }
        });
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml", "--appclasspath",
                "target/test-classes" + File.pathSeparator + "target/classes", midlet});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static void record(Throwable throwable) {
        synchronized (thrown) {
            thrown.add(throwable);
        }
    }

    /**
     * Runs the static method of the test class as the MIDlet's class loader loads it again.
     */
    public static void play(Class<?> test, String scenario) throws Throwable {
        Class<?> onPhone = Class.forName(test.getName(), true, midletLoader);
        try {
            onPhone.getMethod(scenario).invoke(null);
        } catch (InvocationTargetException failure) {
            throw failure.getCause();
        } finally {
            synchronized (thrown) {
                if (!thrown.isEmpty()) {
                    AssertionError error = new AssertionError("the game threw " + thrown.size() + " times: " + thrown.get(0));
                    error.initCause(thrown.get(0));
                    thrown.clear();
                    throw error;
                }
            }
        }
    }
}
