/*
 * Headless MicroEmulator for JUnit tests of any MIDlet in this project (no display, no window).
 *
 *   MyMIDlet m = Emulator.create(MyMIDlet.class); // boots once: J2SE device 240x320 (resizable), in-memory RMS,
 *                                                // MIDletBridge context; constructs the MIDlet (startApp not called)
 *   Emulator.startApp(m);                        // the MIDlet's startApp()
 *   Displayable d = Emulator.current(m);         // what it shows, after the queued display events
 *   Image frame = Emulator.paint(canvas);        // one Canvas.paint() into a fresh 240x320 off-screen image
 *   Emulator.key(canvas, -6);                    // keyPressed + keyReleased (soft keys -6/-7, FIRE -5, arrows -1..-4)
 *   Emulator.tap(canvas, x, y);                  // pointerPressed + pointerReleased
 *
 * Classes load through the system class loader, so a test sees the same statics as the MIDlet.
 * RMS stores live in memory for the whole test JVM; Emulator.clearRecordStores() deletes them.
 */
package support;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public final class Emulator {
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;
    private static Common common;

    private Emulator() {
    }

    /** Boots the emulator once per JVM. */
    public static synchronized void boot() {
        // Later calls do nothing, so all tests in the JVM share one device and one in-memory RMS.
        if (common != null) {
            return;
        }
        // Must be set before any AWT class loads, or a window toolkit may still be needed.
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                // A name with no leading slash resolves against package support, not the MIDlet's
                // package.
                return Emulator.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        common = new Common(context);
        List<String> args = new ArrayList<String>();
        // The MIDlet loads through the system class loader, so tests read and write the same
        // statics.
        args.add("--usesystemclassloader");
        args.add("--rms");
        args.add("memory");
        args.add("--resizableDevice");
        args.add(String.valueOf(WIDTH));
        args.add(String.valueOf(HEIGHT));
        common.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /** Boots if needed and constructs the MIDlet in a MIDlet context of its own; startApp is not called. */
    public static <T extends MIDlet> T create(Class<T> midletClass) throws Exception {
        boot();
        // The thread's context is cleared so the new MIDlet gets a context of its own instead of
        // the previous test's.
        MIDletBridge.setThreadMIDletContext(null);
        T midlet = midletClass.newInstance();
        MIDletBridge.setCurrentMIDlet(midlet);
        return midlet;
    }

    public static void startApp(MIDlet midlet) throws Exception {
        call(MIDlet.class, midlet, "startApp");
    }

    /** The MIDlet's current Displayable, once the emulator's pending display events (setCurrent is queued) are done. */
    public static Displayable current(MIDlet midlet) throws InterruptedException {
        Display display = Display.getDisplay(midlet);
        final CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the queued display events, so getCurrent afterwards reflects
        // setCurrent.
        display.callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        // On the 2-second timeout no error is raised; whatever is current at that moment is
        // returned.
        done.await(2, TimeUnit.SECONDS);
        return display.getCurrent();
    }

    /** Runs one paint() of the canvas into a new off-screen image and returns it. */
    public static Image paint(Canvas canvas) throws Exception {
        Image frame = Image.createImage(WIDTH, HEIGHT);
        // Each call gets a blank image, so nothing from an earlier frame shows through.
        call(Canvas.class, canvas, "paint", frame.getGraphics());
        return frame;
    }

    public static void key(Canvas canvas, int keyCode) throws Exception {
        call(Canvas.class, canvas, "keyPressed", Integer.valueOf(keyCode));
        call(Canvas.class, canvas, "keyReleased", Integer.valueOf(keyCode));
    }

    public static void tap(Canvas canvas, int x, int y) throws Exception {
        call(Canvas.class, canvas, "pointerPressed", Integer.valueOf(x), Integer.valueOf(y));
        call(Canvas.class, canvas, "pointerReleased", Integer.valueOf(x), Integer.valueOf(y));
    }

    public static void clearRecordStores() throws Exception {
        // MIDP gives null, not an empty array, when no store exists.
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            RecordStore.deleteRecordStore(names[i]);
        }
    }

    private static void call(Class<?> declaring, Object target, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Boxed Integer arguments must be looked up as int, and Graphics is named outright
            // because the object may be a subclass; a null argument is not supported.
            types[i] = args[i] instanceof Integer ? int.class : args[i] instanceof Graphics ? Graphics.class : args[i].getClass();
        }
        // The method is looked up on the declaring class (Canvas or MIDlet), and invoke still runs
        // the MIDlet's override.
        Method method = declaring.getDeclaredMethod(name, types);
        method.setAccessible(true);
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwrapped so a test sees the MIDlet's own exception; an Error stays wrapped.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
