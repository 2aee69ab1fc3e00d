package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The online area: its hub, the help topics and leaving it back to the game's main menu. */
public class OnlineTest {

    /** Main menu entry 3 opens the online area (phase 20) on its hub, screen 100. */
    private static Screen openHub() {
        Emulator.mainMenu();
        Emulator.choose(3);
        Emulator.waitScreen(20);
        return waitOnline(100);
    }

    /** Waits until the online area shows the given screen and takes the keys. */
    private static Screen waitOnline(int id) {
        for (int tries = 0; GameApp.getDisplay().getCurrentScreen().getId() != id
                || DeviceCaps.getKeyListener() != GameApp.getDisplay(); tries++) {
            if (tries > 100) {
                fail("online screen " + id + " not reached; on " + GameApp.getDisplay().getCurrentScreen().getId());
            }
            Emulator.pause(50);
        }
        return GameApp.getDisplay().getCurrentScreen();
    }

    /** Moves the focus down from the first item to the given one and presses FIRE. */
    private static void pick(int item) {
        Emulator.keys(Emulator.DOWN, item);
        Emulator.key(Emulator.FIRE);
    }

    /** The main menu answers its keys again: options open and close. */
    private static void gameKeysWork() {
        Emulator.waitScreen(4);
        Emulator.choose(1);
        Emulator.waitScreen(7);
        Emulator.choose(2);
        Emulator.waitScreen(4);
    }

    @Test
    public void hubShowsFiveItemsBetweenTheBarsAndArrowsMoveTheFocus() {
        Screen hub = openHub();
        assertEquals(5, hub.getItemCount());
        // Status bar on top, tall enough for its text; title bar at the bottom, as tall as its strip.
        assertTrue(hub.getY() >= GameApp.getFont(0).getHeight());
        TransferProgressForm titleBar = GameApp.getTitleBar();
        assertTrue(titleBar.getHeight() >= 20);
        assertEquals(DeviceCaps.screenHeight, titleBar.getY() + titleBar.getHeight());
        assertEquals(hub.getY() + hub.getHeight(), titleBar.getY());
        assertSame(hub.getItem(0), hub.getFocused());
        Emulator.keys(Emulator.DOWN, 2);
        assertSame(hub.getItem(2), hub.getFocused());
        assertTrue(hub.getItem(2).hasFocus() && !hub.getItem(0).hasFocus());
        Emulator.key(Emulator.UP);
        assertSame(hub.getItem(1), hub.getFocused());
    }

    @Test
    public void helpTopicsShowTheirTextAndBackReturns() {
        openHub();
        pick(3);
        Screen help = waitOnline(106);
        assertEquals(6, help.getItemCount());
        for (int i = 0; i < 5; i++) {
            pick(i);
            Screen topic = waitOnline(107 + i);
            assertEquals(GameApp.getString(48 + i), ((Label) topic.getItem(0)).getText());
            // FIRE goes back, and so does the soft key under the title-bar button.
            Emulator.key(i % 2 == 0 ? Emulator.FIRE : Emulator.SOFT_RIGHT);
            waitOnline(106);
        }
        pick(5);
        waitOnline(100);
    }

    @Test
    public void leaveItemReturnsToTheMainMenu() {
        openHub();
        pick(4);
        gameKeysWork();
    }

    /** The title-bar button reads "leave" on the hub and "back" below it; one tap, one action. */
    @Test
    public void titleBarButtonGoesBackOnceAndLeaves() {
        openHub();
        pick(3);
        waitOnline(106);
        final boolean[] heard = new boolean[1];
        Button button = GameApp.getTitleBar().cancelButton;
        button.setListener(new Listener() {
            public void handleEvent(Event event) {
                heard[0] |= event.type == 7;
            }
        });
        tapTitleBarButton();
        waitOnline(100);
        assertFalse("the screens also heard the title-bar action", heard[0]);
        tapTitleBarButton();
        gameKeysWork();
    }

    private static void tapTitleBarButton() {
        TransferProgressForm bar = GameApp.getTitleBar();
        Button button = bar.cancelButton;
        Emulator.tap(bar.getX() + button.getX() + button.getWidth() / 2, bar.getY() + button.getY() + button.getHeight() / 2);
    }
}
