/*
 * Drives the emulated game through its local menus by choosing entries and waiting for screen ids,
 * checking SoundPlayer's settings and where each screen returns. The first test starts the game
 * itself to pass the sound screen (0) and splash screens 1 to 3; the others begin from the main
 * menu (4).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Local menus: first-run sound set-up, splash sequence, options, help and info pages. */
public class MenusTest {

    @Test
    public void soundScreenTogglesSoundStepsVolumeAndContinuesToTheMainMenu() {
        Emulator.start();
        Emulator.waitScreen(0);
        boolean sound = SoundPlayer.isSoundEnabled();
        Emulator.choose(0);
        assertEquals(!sound, SoundPlayer.isSoundEnabled());
        SoundPlayer.setVolume(25);
        // From 25, each press of the volume entry adds 25 and wraps after 100: 50, 75, 100, then
        // 25.
        int[] steps = { 50, 75, 100, 25 };
        for (int i = 0; i < steps.length; i++) {
            Emulator.choose(1);
            assertEquals(steps[i], SoundPlayer.getVolume());
        }
        Emulator.choose(2);
        Emulator.waitScreen(1);
        Emulator.waitScreen(2);
        Emulator.waitScreen(3);
        // FIRE is sent while screen 3 stays current, at most 40 times, so the loop stays bounded.
        for (int tries = 0; DateUtil.screenId == 3 && tries < 40; tries++) {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.waitScreen(4);
    }

    @Test
    public void optionsToggleSoundAndGoBack() {
        Emulator.mainMenu();
        Emulator.choose(1);
        Emulator.waitScreen(7);
        boolean sound = SoundPlayer.isSoundEnabled();
        Emulator.choose(0);
        assertEquals(!sound, SoundPlayer.isSoundEnabled());
        Emulator.choose(2);
        Emulator.waitScreen(4);
    }

    @Test
    public void helpPagesOpenAndReturn() {
        Emulator.mainMenu();
        Emulator.choose(4);
        Emulator.waitScreen(8);
        Emulator.choose(0);
        Emulator.waitScreen(10);
        // Help entry 0 opens a message screen, which FIRE closes back to the help menu.
        assertTrue(DateUtil.midlet.screenManager.getCurrent() instanceof MessageScreen);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(8);
        Emulator.choose(1);
        Emulator.waitScreen(9);
        // Screen 9 is left by the right soft key, not FIRE.
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitScreen(8);
        Emulator.choose(2);
        Emulator.waitScreen(4);
    }

    @Test
    public void draggingAMenuDownKeepsItsFirstItemWhereLayoutPutIt() {
        Emulator.mainMenu();
        // A standalone menu with a do-nothing listener: only its layout and drag handling are
        // exercised.
        Banner[] items = { new MenuButton("a"), new MenuButton("b") };
        ScrollMenu menu = new ScrollMenu(new SelectionListener() {
            public void handleSelect(ScrollMenu m, int id, int index) {
            }

            public void updateFocus(ScrollMenu m, int id, int index) {
            }
        }, 999, items, 8, 0, 1, null);
        menu.layout(640, 300);
        int top = items[0].getY();
        // Dragging down by 50 must not move the first item below where layout placed it.
        menu.onDrag(0, 50);
        assertEquals(top, items[0].getY());
    }

    @Test
    public void infoPageReturnsToTheMainMenu() {
        Emulator.mainMenu();
        Emulator.choose(5);
        Emulator.waitScreen(12);
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(4);
    }
}
