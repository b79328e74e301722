import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts a MIDlet of the game in a headless MicroEmulator inside the test's JVM (one phone a JVM:
 * surefire forks one for each test class), with a record store in memory, and runs test code in
 * the MIDlet's own class loader. Only there does the code share the game's classes, statics and
 * resources.
 */
public final class Phone {

    private static ClassLoader midletLoader;

    public static synchronized void start(String midlet) throws Exception {
        if (midletLoader != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--device", "org/microemu/device/large/device.xml", "--appclasspath",
                "target/test-classes" + File.pathSeparator + "target/classes", midlet});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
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
        }
    }
}
