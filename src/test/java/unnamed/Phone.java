package unnamed;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

import com.velvalia.gardenwar.GWMidlet;

/** Boots the real MIDlet in a headless MicroEmulator (240x320 device), once per test JVM, and presses its keys. */
final class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final List<String> platformRequests = new ArrayList<>();
    static final NoUiDisplayComponent display = new NoUiDisplayComponent();
    static final J2SEInputMethod input = new J2SEInputMethod();
    static GWMidlet midlet;

    static synchronized GWMidlet boot() {
        if (midlet != null) return midlet;
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        List<String> params = new ArrayList<>(List.of("--rms", "memory", "--appclassloader", "system",
                "--device", "org/microemu/device/large/device.xml", GWMidlet.class.getName()));
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GWMidlet, 10000);
        midlet = (GWMidlet) MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static GameCanvas canvas() { return boot().gameCanvas; }

    static GameController controller() { return ((BaseScreen2) canvas().scene).controller; }

    /** Runs a change to the field with the scene held still (the game's own pause: no update, no scene paint); the
     * canvas lock is no use here, the frame loop holds it nearly all the time and a test thread may wait minutes. */
    static void still(Runnable change) {
        try {
            java.lang.reflect.Field pause = GameCanvas.class.getDeclaredField("pauseState");
            pause.setAccessible(true);
            int was = pause.getInt(canvas());
            pause.setInt(canvas(), 0);
            frames(2); // the frame under way ends
            change.run();
            pause.setInt(canvas(), was);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + ms + " ms");
            sleep(20);
        }
    }

    /** Waits, with a generous bound, until actual gives the expected value (a key's effect comes in the game's frames). */
    static void expect(long expected, java.util.function.LongSupplier actual) {
        long end = System.currentTimeMillis() + 10000;
        while (expected != actual.getAsLong() && System.currentTimeMillis() < end) sleep(20);
        org.junit.jupiter.api.Assertions.assertEquals(expected, actual.getAsLong());
    }

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** A key press until the game has taken it, then its release, likewise. */
    static void key(int code) {
        press(code);
        taken();
        release(code);
        taken();
    }

    /** Waits until the game canvas has taken the last key event (it keeps one a frame, and a busy machine slows its
     * frames), 150 ms at the least; an event it drops (paused) or never sees (the splash is a canvas of its own) is
     * given two frames. */
    static void taken() {
        long start = System.currentTimeMillis(), last = frameTime();
        boolean came = false;
        for (int frames = 0; System.currentTimeMillis() - start < 10000; sleep(2)) {
            came |= ScreenManager.eventType != 0;
            if (frameTime() != last) { frames++; last = frameTime(); }
            boolean done = came ? ScreenManager.eventType == 0
                    : frames >= 2 || MIDletBridge.getCurrentMIDlet() != midlet
                            || javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent() != canvas();
            if (done && System.currentTimeMillis() - start >= 150) return;
        }
    }

    /** When the game's frame loop began its last frame. */
    static long frameTime() { return (Long) field(canvas(), "lastFrameTime"); }

    /** Waits until n more frames of the game have begun, 10 s at the most. */
    static void frames(int n) {
        long end = System.currentTimeMillis() + 10000, last = frameTime();
        for (int frames = 0; frames < n && System.currentTimeMillis() < end; sleep(5))
            if (frameTime() != last) { frames++; last = frameTime(); }
    }

    static void keys(int... codes) { for (int c : codes) key(c); }

    /** Answers the splash's sound question (LEFT_SOFT yes, RIGHT_SOFT no) and waits for the main menu ring. */
    static void toMainMenu(int answer) {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(boot());
        waitFor(() -> display.getCurrent() instanceof SplashScreen, 15000);
        key(answer);
        waitFor(() -> canvas().scene instanceof GardenWarScreen && canvas().scene.state == 21, 15000);
    }

    /** Turns the main menu ring right until the raised bar holds the entry (ring order 0,1,2,3,5,7,8,9,10). */
    static void turnTo(int entry) {
        GardenWarScreen menu = (GardenWarScreen) canvas().scene;
        for (int i = 0; i < 9 && ((int[]) field(menu, "order"))[3] != entry; i++) {
            key(RIGHT);
            waitFor(() -> !(Boolean) field(menu, "spinning"), 15000);
        }
    }

    /** A private field of the game (the state a test reads back). */
    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    static void press(int code) { J2SEButton b = button(code); input.buttonPressed(b, b != null ? '\0' : (char) code); }

    static void release(int code) { J2SEButton b = button(code); input.buttonReleased(b, b != null ? '\0' : (char) code); }

    private static J2SEButton button(int code) {
        Enumeration<?> e = DeviceFactory.getDevice().getButtons().elements();
        while (e.hasMoreElements()) {
            J2SEButton b = (J2SEButton) e.nextElement();
            if (b.getKeyCode() == code) return b;
        }
        return null;
    }

    /** What the screen shows now. */
    static BufferedImage shot() {
        DeviceDisplay dd = DeviceFactory.getDevice().getDeviceDisplay();
        display.repaintRequest(0, 0, dd.getFullWidth(), dd.getFullHeight());
        J2SEMutableImage img = (J2SEMutableImage) display.getDisplayImage();
        int w = img.getWidth(), h = img.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] argb = new int[w * h];
        img.getRGB(argb, 0, w, 0, 0, w, h);
        out.setRGB(0, 0, w, h, argb, 0, w);
        return out;
    }
}
