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
            sleep(300); // the frame under way ends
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

    static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** A key press of about two frames, then its release. */
    static void key(int code) {
        press(code);
        sleep(150);
        release(code);
        sleep(150);
    }

    static void keys(int... codes) { for (int c : codes) key(c); }

    /** Answers the splash's sound question (LEFT_SOFT yes, RIGHT_SOFT no) and waits for the main menu ring. */
    static void toMainMenu(int answer) {
        javax.microedition.lcdui.Display display = javax.microedition.lcdui.Display.getDisplay(boot());
        waitFor(() -> display.getCurrent() instanceof SplashScreen, 5000);
        key(answer);
        waitFor(() -> canvas().scene instanceof GardenWarScreen && canvas().scene.state == 21, 5000);
    }

    /** Turns the main menu ring right until the raised bar holds the entry (ring order 0,1,2,3,5,7,8,9,10). */
    static void turnTo(int entry) {
        GardenWarScreen menu = (GardenWarScreen) canvas().scene;
        for (int i = 0; i < 9 && ((int[]) field(menu, "order"))[3] != entry; i++) {
            key(RIGHT);
            waitFor(() -> !(Boolean) field(menu, "spinning"), 3000);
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
