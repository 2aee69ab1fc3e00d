package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/** Exit from the main menu ends the MIDlet: the emulator is back at its launcher. */
public class ExitTest {

    @Test
    public void exitFromTheMainMenuEndsTheMidlet() {
        Emulator.mainMenu();
        Emulator.choose(6);
        Emulator.pause(1000);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
