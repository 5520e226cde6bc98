import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Boots MicroEmulator headless inside the test's JVM, the way the README starts the game. Each test class runs in a
 * JVM of its own (see the pom), so one emulator serves one class.
 * boot() gives the lcdui classes a device with no game running (an idle MIDlet, this class);
 * start() starts tanksMidlet itself, as a user does.
 */
public class Emu extends MIDlet {
    private static boolean booted;
    /** The idle MIDlet after boot(), for Display.getDisplay. */
    public static Emu instance;

    public Emu() {
        instance = this;
    }

    public static synchronized void boot() {
        run("Emu");
    }

    public static synchronized void start() {
        run("tanksMidlet");
    }

    private static void run(String midlet) {
        if (!booted) {
            booted = true;
            System.setProperty("java.awt.headless", "true");
            try {
                String jad = new java.io.File(Emu.class.getResource("/tanks.jad").toURI()).getPath();
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad, midlet});
            } catch (java.net.URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits up to the given time for the condition, checking every 20 ms. */
    public static boolean waitFor(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.call().booleanValue()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call().booleanValue();
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
