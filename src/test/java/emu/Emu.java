package emu;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;
import javax.microedition.lcdui.Display;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.MIDletThread;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * JUnit runner: each test method runs inside a freshly started MIDlet on MicroEmulator's headless 240x320 device, with
 * an in-memory record store, the MIDlet's manifest properties and its own gateway stand-in (stubs/server) on free ports
 * (the client reaches it as its HTTPS proxy; http:// URLs, e.g. language packs, reach its HTTP port as the JVM's HTTP
 * proxy). MicroEmulator loads the MIDlet through its instrumenting class loader (it rewrites getResourceAsStream,
 * System.getProperty and threads); the test class is loaded again through that same loader, so the test code calls the
 * program's classes directly. This package (emu) stays with the JUnit class loader: the tests reach the device only
 * through its static methods, with plain Java types.
 */
public final class Emu extends BlockJUnit4ClassRunner {
    static {
        // Must run before any AWT class loads; this block precedes the screen field, so it does.
        System.setProperty("java.awt.headless", "true");
    }

    static Common common;
    /** How long a test waits for what it expects before it fails, in ms: long, since a loaded machine is slow. */
    public static final long WAIT = 60000;
    /**
     * Off-screen image of the device's size that text() paints into.
     */
    static final J2SEMutableImage screen = new J2SEMutableImage(240, 320);
    static java.io.Closeable server;
    static MIDletAccess access;
    static final NoUiDisplayComponent dc = new NoUiDisplayComponent();
    static final StringBuffer log = new StringBuffer();
    static final List<Bot> bots = new java.util.concurrent.CopyOnWriteArrayList<Bot>();
    static volatile String request;

    public Emu(Class<?> c) throws InitializationError { super(c); }

    protected Statement methodInvoker(final FrameworkMethod m, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                // A fresh server for every test, started by reflection.
                server = (java.io.Closeable) Class.forName("GatewayServer").getMethod("start", java.nio.file.Path.class, int.class, int.class, int.class)
                        .invoke(null, Paths.get("stubs/server/data"), -1, 0, 0);
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", "" + server.getClass().getMethod("httpPort").invoke(server));
                try {
                    ClassLoader l = boot(new MemoryRecordStoreManager());
                    // The test class is loaded again through the MIDlet's loader, and its method
                    // runs on a new instance of that copy.
                    Class<?> c = l.loadClass(m.getMethod().getDeclaringClass().getName());
                    c.getMethod(m.getName()).invoke(c.newInstance());
                } catch (InvocationTargetException e) {
                    System.err.println(log);
                    ImageIO.write((BufferedImage) screen.getImage(), "png", new File("target/" + m.getName() + ".png"));
                    throw e.getCause();
                } finally {
                    log.setLength(0);
                    // Cleared so the next test does not see a stale request.
                    request = null;
                    // The MIDlet is stopped before bots and server close.
                    stop();
                    for (Bot b : bots) b.close();
                    bots.clear();
                    server.close();
                }
            }
        };
    }

    static ClassLoader boot(MemoryRecordStoreManager rms) throws Exception {
        // Common is built once per JVM; later boots only start the MIDlet again.
        if (common == null) {
            common = new Common(new EmulatorContext() {
                final J2SEInputMethod im = new J2SEInputMethod();
                final J2SEDeviceDisplay dd = new J2SEDeviceDisplay(this);
                final J2SEFontManager fm = new J2SEFontManager();
                public DisplayComponent getDisplayComponent() { return dc; }
                public InputMethod getDeviceInputMethod() { return im; }
                public DeviceDisplay getDeviceDisplay() { return dd; }
                public FontManager getDeviceFontManager() { return fm; }
                // Resources load through the current MIDlet's class, hence its class loader.
                public InputStream getResourceAsStream(String name) { return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name); }
                public boolean platformRequest(String url) {
                    // Recorded for request(); false tells the program nothing was opened.
                    request = url;
                    return false;
                }
            });
            org.microemu.log.Logger.addAppender(new org.microemu.log.LoggerAppender() {
                public void append(org.microemu.log.LoggingEvent e) {
                    // Only ERROR and above is kept, and it is printed when a test fails.
                    if (e.getLevel() < org.microemu.log.LoggingEvent.ERROR) return;
                    java.io.StringWriter w = new java.io.StringWriter();
                    if (e.getThrowable() != null) e.getThrowable().printStackTrace(new java.io.PrintWriter(w));
                    log.append(e.getMessage()).append(' ').append(w).append('\n');
                }
            });
            common.initParams(new ArrayList<String>(Arrays.asList("--device", "org/microemu/device/large/device.xml",
                    "--quiet", "--propertiesjad", "target/MANIFEST.MF", "shm.mobile.shmessenger.Main")), null, J2SEDevice.class);
        }
        // Set on every boot; restart() passes the same store, so records survive.
        common.setRecordStoreManager(rms);
        File fs = new File("target/emu-fs");
        fs.mkdirs();
        java.util.Map<String, String> p = new java.util.HashMap<String, String>();
        p.put("fsRoot", fs.getAbsolutePath());
        common.registerImplementation("org.microemu.cldc.file.FileSystem", p, true);
        common.registerImplementation("SetFileConnection", p, true);
        common.initMIDlet(true);
        access = MIDletBridge.getMIDletAccess();
        MIDletClassLoader l = (MIDletClassLoader) access.midlet.getClass().getClassLoader();
        File tests = new File(Emu.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        l.addURL(tests.toURI().toURL());
        // disableClassPreporcessing is applied to each class of emu, so they stay with the JUnit
        // class loader and share their statics with the runner.
        for (String f : new File(tests, "emu").list()) l.disableClassPreporcessing("emu." + f.replace(".class", ""));
        return l;
    }

    /** Starts the MIDlet again after it exited, with the same record stores; the test then sees it only through Emu. */
    public static void restart() throws Exception {
        // Waits up to WAIT for the MIDlet to exit, then stops it anyway.
        for (int i = 0; i < WAIT / 100 && MIDletBridge.getMIDletContext(access.midlet) != null; i++) Thread.sleep(100);
        stop();
        boot((MemoryRecordStoreManager) common.getRecordStoreManager());
    }

    /** Ends the MIDlet and every thread it started. */
    @SuppressWarnings("deprecation")
    static void stop() {
        DisplayAccess da = access.getDisplayAccess();
        if (da != null) da.clean();
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(access.midlet));
        // Stops every thread the MIDlet started, so none runs into the next test.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t instanceof MIDletThread) t.stop();
    }

    // ---- for the tests (they run inside the MIDlet's class loader) ----

    /** The last URL the program asked the device to open (platformRequest), then forgets it. */
    public static String request() {
        String r = request;
        request = null;
        return r;
    }

    public static int proxyPort() throws Exception { return (Integer) server.getClass().getMethod("proxyPort").invoke(server); }

    /** Paints the whole screen now, in the event thread, and returns the texts drawn (one a line) where they show. */
    public static String text() throws Exception {
        // screenManager is a static field of a class in the MIDlet's loader, so it is reached by
        // reflection through that loader.
        java.lang.reflect.Field f = access.midlet.getClass().getClassLoader().loadClass("unnamed.Widget").getDeclaredField("screenManager");
        f.setAccessible(true);
        final Object sm = f.get(null);
        final java.lang.reflect.Field target = sm.getClass().getDeclaredField("repaintTarget");
        target.setAccessible(true);
        final StringBuilder b = new StringBuilder();
        final Graphics2D g = (Graphics2D) screen.getImage().getGraphics();
        g.setClip(0, 0, 240, 320);
        run(new Runnable() {
            public void run() {
                try {
                    // repaintTarget is pointed at the manager itself before painting, so the whole
                    // screen is painted.
                    target.set(sm, sm);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                access.getDisplayAccess().paint(new J2SEDisplayGraphics(g, screen) {
                    public void drawString(String s, int x, int y, int a) {
                        // A string is recorded only if its y lies within the clip, edges included,
                        // in drawing order.
                        if (y >= getClipY() && y <= getClipY() + getClipHeight()) b.append(s).append('\n');
                        super.drawString(s, x, y, a);
                    }

                    public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int a) {
                        // Only square images at least 32 pixels wide are recorded, as [WxH].
                        if (i.getWidth() == i.getHeight() && i.getWidth() >= 32) b.append("[" + i.getWidth() + "x" + i.getHeight() + "]\n");
                        super.drawImage(i, x, y, a);
                    }
                });
            }
        });
        return b.toString();
    }

    /**
     * Waits until the screen shows all the texts (a text may wrap onto the next lines), or (shown false) until no line
     * is one of them; returns the screen.
     */
    public static String waitFor(boolean shown, String... texts) throws Exception {
        String t = null;
        for (int i = 0; i < WAIT / 100; i++) {
            t = text();
            boolean all = true;
            // For shown texts, whitespace is removed on both sides, so a wrapped text still
            // matches; for absent texts, only a whole line counts.
            for (String s : texts) all &= shown ? t.replaceAll("\\s", "").contains(s.replaceAll("\\s", "")) : !("\n" + t).contains("\n" + s + "\n");
            if (all) return t;
            Thread.sleep(100);
        }
        throw new AssertionError((shown ? "not" : "still") + " on the screen: " + Arrays.toString(texts) + "\n--- screen:\n" + t);
    }

    /** Runs r in the MIDlet's event thread and waits for it (not if the MIDlet has ended: its event thread ends with it). */
    public static void run(final Runnable r) throws Exception {
        // An array, since the inner class cannot assign a local.
        final Throwable[] err = new Throwable[1];
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(access.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } catch (Throwable t) {
                    err[0] = t;
                }
                done.countDown();
            }
        });
        // Polls every 100 ms so that a MIDlet that has ended is noticed; it then returns without
        // error.
        for (long end = System.currentTimeMillis() + WAIT; !done.await(100, java.util.concurrent.TimeUnit.MILLISECONDS); ) {
            if (MIDletBridge.getMIDletContext(access.midlet) == null) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("event thread busy");
        }
        // Errors such as AssertionError are rethrown unchanged; anything else is thrown as an
        // Exception.
        if (err[0] instanceof Error) throw (Error) err[0];
        if (err[0] != null) throw (Exception) err[0];
    }

    /** Holds the key down for a while, as on a phone: the program gets it repeated. */
    public static void hold(int k) throws Exception {
        access.getDisplayAccess().keyPressed(k);
        // One repeat is sent between press and release, 300 ms before the release.
        access.getDisplayAccess().keyRepeated(k);
        Thread.sleep(300);
        access.getDisplayAccess().keyReleased(k);
        keys();
    }

    /** Waits until the device's screen, as the program's own repaints left it, shows what a full paint shows now. */
    public static void painted() throws Exception {
        // a is the full paint made by text(); b is what the device shows, and they are compared
        // every 100 ms.
        BufferedImage a = (BufferedImage) screen.getImage(), b = (BufferedImage) ((J2SEMutableImage) dc.getDisplayImage()).getImage();
        for (int i = 0; i < WAIT / 100; i++, Thread.sleep(100)) {
            text();
            if (Arrays.equals(a.getRGB(0, 0, 240, 320, null, 0, 240), b.getRGB(0, 0, 240, 320, null, 0, 240))) return;
        }
        ImageIO.write(b, "png", new File("target/painted.png"));
        throw new AssertionError("the screen was not repainted");
    }

    /** Presses and releases the keys, and waits until the event thread has handled them. */
    public static void keys(int... codes) throws Exception {
        for (int k : codes) {
            access.getDisplayAccess().keyPressed(k);
            access.getDisplayAccess().keyReleased(k);
        }
        // This empty task is queued behind the key events; when it has run, they have been
        // handled.
        run(new Runnable() {
            public void run() {
            }
        });
    }
}
