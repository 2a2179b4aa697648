package vn.com.garvador.bigone2;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceButtonsHelper;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * In-process, window-less MicroEmulator (wired as org.microemu.app.Headless is) on the 240x320
 * device, with the client MIDlet started once per JVM against a JAD that names the server port.
 */
final class Emulator {

    private static final NoUiDisplayComponent DISPLAY_COMPONENT = new NoUiDisplayComponent();
    private static Common common;

    private static final EmulatorContext CONTEXT = new EmulatorContext() {
        private final InputMethod inputMethod = new J2SEInputMethod();
        private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
        private final FontManager fontManager = new J2SEFontManager();

        public DisplayComponent getDisplayComponent() { return DISPLAY_COMPONENT; }
        public InputMethod getDeviceInputMethod() { return inputMethod; }
        public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
        public FontManager getDeviceFontManager() { return fontManager; }
        public InputStream getResourceAsStream(String name) {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            return (m != null ? m.getClass() : Emulator.class).getResourceAsStream(name);
        }
        public boolean platformRequest(String url) { return false; }
    };

    private Emulator() { }

    /** Starts the client once; later calls only point it at the given port. */
    static synchronized void startClient(int port) throws Exception {
        if (common != null) {
            Game.serverPort = String.valueOf(port);
            return;
        }
        System.setProperty("java.awt.headless", "true");
        File jad = new File("target/test.jad");
        FileWriter w = new FileWriter(jad);
        w.write("MIDlet-1: Portal, , vn.com.garvador.bigone2.Game\nMIDlet-Name: Portal\nMIDlet-Vendor: Portal team\n"
                + "MIDlet-Version: 1.0.0\nServer-Host: 127.0.0.1\nServer-Port: " + port + "\n");
        w.close();
        common = new Common(CONTEXT);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
                "--device", "dev240/device.xml", "--propertiesjad", jad.getPath(), Game.class.getName()));
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
                J2SEDevice.class);
        common.initMIDlet(true);
        flush();
    }

    static Displayable current() {
        DisplayAccess da = displayAccess();
        return da == null ? null : da.getCurrent();
    }

    private static DisplayAccess displayAccess() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    /** Key press and release through the Display event queue, then waits for the repaints. */
    static void key(int keyCode) {
        DisplayAccess da = displayAccess();
        da.keyPressed(keyCode);
        da.keyReleased(keyCode);
        flush();
    }

    /** Types a text the way the window does, one keyboard character at a time. */
    static void type(String text) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            java.awt.event.KeyEvent ev = new java.awt.event.KeyEvent(new java.awt.Canvas(),
                    java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    java.awt.event.KeyEvent.getExtendedKeyCodeForChar(c), c);
            J2SEButton b = im.getButton(ev);
            im.buttonPressed(b, c);
            im.buttonReleased(b, c);
            flush();
        }
    }

    /** Presses a device button by name; SOFT1 and SOFT2 run the Command shown on that soft key. */
    static void press(ButtonName name) {
        J2SEInputMethod im = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        J2SEButton b = J2SEDeviceButtonsHelper.getButton(name);
        im.buttonPressed(b, '\0');
        im.buttonReleased(b, '\0');
        flush();
    }

    /** A touch-screen tap on the canvas at x, y. */
    static void tap(int x, int y) {
        DisplayAccess da = displayAccess();
        da.pointerPressed(x, y);
        da.pointerReleased(x, y);
        flush();
    }

    /** Waits until the MIDP event queue has handled everything queued so far, then the repaints. */
    static void flush() {
        DisplayAccess da = displayAccess();
        for (int round = 0; round < 3 && da != null; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            da.getDisplay().callSerially(new Runnable() {
                public void run() { done.countDown(); }
            });
            try {
                if (!done.await(5, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("MIDP event queue stuck");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            da = displayAccess();
        }
        if (da != null) {
            da.serviceRepaints();
        }
    }

    /** Runs code on the MIDP event thread, as the client's own key handling does, and waits for it. */
    static void onEventThread(Runnable r) {
        displayAccess().getDisplay().callSerially(r);
        flush();
    }

    /** A lost session: no connection, a fresh login screen, nothing waiting. */
    static void logOut() {
        onEventThread(() -> {
            GameConnection old = Game.connection;
            Game.connection = null;
            if (old != null) {
                old.disconnect();
            }
            Game.isLoggedIn = false;
            Game.waitingForReply = false;
            Display.message = null;
            Display.history.removeAllElements();
            Game.showScreen(Factory.create(), 0);
        });
    }

    /** A stand-in on a free loopback port, with the client logged in to it. */
    static standin.GameServer serve(String nick) throws Exception {
        standin.GameServer server = new standin.GameServer();
        server.start(0);
        logIn(server.getPort(), nick, standin.GameServer.TEST_PASSWORD);
        return server;
    }

    /** Logs out first, so that no reconnect of this session reaches the next test, then stops the stand-in. */
    static void stop(standin.GameServer server) {
        logOut();
        server.stop();
    }

    /** Opens the focused field's editor, types the text and confirms it. */
    static void edit(String text) {
        key(-5);
        settle(() -> current() instanceof ConfirmDialog);
        ConfirmDialog editor = (ConfirmDialog) current();
        editor.setString("");
        type(text);
        press(ButtonName.SOFT2);
        settle(() -> current() == Game.canvas);
    }

    /** Waits for a screen change the event queue makes on its own time (setCurrent is asynchronous). */
    private static void settle(Condition c) {
        try {
            await(c);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Fills nick and password on the login screen and presses its button. */
    static void submitLogin(String nick, String password) {
        key(-1);
        key(-1);
        edit(nick);
        key(-2);
        edit(password);
        key(-2);
        key(-5);
    }

    /** Logs out, then logs in against the server on the given port and waits for the home. */
    static void logIn(int port, String nick, String password) throws Exception {
        startClient(port);
        logOut();
        submitLogin(nick, password);
        if (!await(() -> Game.currentScreen instanceof ChatScreen && !Game.waitingForReply)) {
            throw new IllegalStateException("login failed: " + Display.message);
        }
    }

    /** Moves down a menu until the item with that id is selected. */
    static void choose(app.battleship.MenuList menu, int id) {
        for (int i = 0; i < 10 && menu.getSelectedId() != id; i++) {
            key(-2);
        }
    }

    /** Reads a field of the owner's class or of the nearest superclass that declares it. */
    static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    return field(owner, c, name);
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Moves the current screen's menu to the entry id and chooses it. */
    static void choose(int id) {
        choose((app.battleship.MenuList) field(Game.currentScreen, "menu"), id);
        key(-5);
    }

    /** Reads a field a class declares, private or not. */
    static Object field(Object target, Class<?> declaring, String name) {
        try {
            java.lang.reflect.Field f = declaring.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to 10 s for a condition the client reaches on its own threads. */
    static boolean await(Condition c) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            flush();
            if (c.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    interface Condition {
        boolean holds();
    }
}
