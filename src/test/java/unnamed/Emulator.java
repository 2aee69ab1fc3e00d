package unnamed;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts the real screens.GameMIDlet in MicroEmulator without a window (once per test JVM, record
 * stores in memory, the same 640x360 screen and game.jad as the start command) and drives it the
 * way a user does: key presses go through the emulator's display into the game's canvas.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static boolean started;

    static synchronized void start() {
        if (!started) {
            started = true;
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] { "--resizableDevice", "640", "360",
                    "--appclassloader", "system", "screens.GameMIDlet", "--propertiesjad", "game.jad" });
        }
    }

    /**
     * Starts the server stand-in (stubs/GameServer.java) on the given port and points the JVM's HTTP
     * proxy setting at it, and the HTTPS one at port + 1 with its certificate as the trust store, as
     * the start command does; waits until port + 1 listens (opened once the certificate is written).
     */
    static Process startServer(int port) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/GameServer.java", String.valueOf(port)).inheritIO().start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port + 1));
        System.setProperty("javax.net.ssl.trustStore", "target/stand-in.p12");
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        for (int tries = 0; ; tries++) {
            try {
                new Socket("127.0.0.1", port + 1).close();
                return server;
            } catch (IOException notYet) {
                if (tries > 900) {
                    server.destroy();
                    throw notYet;
                }
                pause(100);
            }
        }
    }

    /** Presses and releases a key as the device reports it. */
    static void key(int code) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(DateUtil.midlet).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        pause(150);
    }

    /** Touches and releases the screen at the given point. */
    static void tap(int x, int y) {
        DisplayAccess display = MIDletBridge.getMIDletAccess(DateUtil.midlet).getDisplayAccess();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
        pause(150);
    }

    static void keys(int code, int times) {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    /** Opens the main menu (screen 4), once the start has reached the first-run sound screen. */
    static void mainMenu() {
        start();
        if (DateUtil.screenId == 16) {
            waitScreen(0);
        }
        DateUtil.setScreen(4);
        waitScreen(4);
    }

    /** Moves the current menu's selection to the given entry with the arrow keys and confirms it. */
    static void choose(int index) {
        for (int tries = 0; selection() != index; tries++) {
            if (tries > 20) {
                fail("entry " + index + " not reached");
            }
            key(selection() < index ? DOWN : UP);
        }
        key(FIRE);
    }

    /** The entry the current menu has selected, as the menu remembers it per screen id. */
    static int selection() {
        Integer selected = (Integer) ScrollMenu.selectionMemory.get(new Integer(DateUtil.screenId));
        return selected == null ? -1 : selected.intValue();
    }

    /** Waits until the game has switched to the given screen id and the frame loop shows it. */
    static void waitScreen(int id) {
        long end = System.currentTimeMillis() + 120000;
        while (DateUtil.midlet == null || DateUtil.screenId != id) {
            if (System.currentTimeMillis() > end) {
                fail("screen " + id + " not reached; the game is on " + DateUtil.screenId);
            }
            pause(50);
        }
        pause(500);
    }

    /** Reads a private field of a game object (the tests look at the match and forms through them). */
    static Object field(Object target, String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
