/*
 * Runs the MIDlet in the test's own JVM and lets tests look into it. start and startWithServerAt
 * launch it and return once the main menu is open; waitFor polls any condition, current, pageWith
 * and texts read what the display shows, field and intField read private fields by reflection, and
 * pixel reads the emulated screen.
 */
package IxdaTo;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Starts CatMID in MicroEmulator's Headless host inside the test's JVM, and waits on it.
 */
class Emulator {

    interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Returns the MainCanvas once it has left the loading screen and opened the main menu.
     */
    static MainCanvas start(String... options) throws Exception {
        // Set before the emulator starts so no AWT window is opened.
        System.setProperty("java.awt.headless", "true");
        // Four option words, the caller's options, then the MIDlet class last; with no options
        // args is exactly five long.
        String[] args = new String[options.length + 5];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--appclassloader";
        args[3] = "system";
        System.arraycopy(options, 0, args, 4, options.length);
        args[args.length - 1] = "IxdaTo.CatMID";
        Headless.main(args);
        waitFor(() -> CatMID.game != null && CatMID.game.scene != null && CatMID.game.scene.isOpen());
        return CatMID.game;
    }

    /**
     * Starts the MIDlet with the project's JAD, its Server-URL pointed at a port on this machine.
     */
    static MainCanvas startWithServerAt(int port) throws Exception {
        // Only the Server-URL line changes; its trailing slash lets InputScreen append page names
        // straight after it.
        String jad = new String(Files.readAllBytes(Paths.get("CatMID.jad")), "UTF-8")
                .replaceAll("Server-URL: .*", "Server-URL: http://localhost:" + port + "/");
        File file = File.createTempFile("CatMID", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes("UTF-8"));
        return start("--propertiesjad", file.getPath());
    }

    static int freePort() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed and the number
        // returned for the caller to use.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Waits for the online service's screen to show an item with this text.
     */
    static InputScreen pageWith(String text) throws Exception {
        waitFor(() -> current() instanceof InputScreen && texts((InputScreen) current()).contains(text));
        return (InputScreen) current();
    }

    static List<String> texts(InputScreen screen) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < screen.items.size(); i++) texts.add(((TextItem) screen.items.elementAt(i)).text);
        return texts;
    }

    static void waitFor(Condition condition) throws Exception {
        // Ten seconds in all, checked every 20 ms; an exception from the condition ends the wait
        // at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    static Displayable current() {
        return Display.getDisplay(CatMID.app).getCurrent();
    }

    /**
     * The RGB colour at x, y of what the emulator's screen shows.
     */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so results compare with plain RGB colours.
        return rgb[0] & 0xffffff;
    }

    static int intField(Object owner, String name) throws Exception {
        return (Integer) field(owner, name);
    }

    static Object field(Object owner, String name) throws Exception {
        // Tries the class and then each superclass, so inherited private fields are found; only
        // when none declares the name is the last NoSuchFieldException thrown.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }
}
