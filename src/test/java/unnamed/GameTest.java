package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import screens.GameMIDlet;

/**
 * The game (issue 7): lobby and start, a whole match (offers, accept, refuse to the end, result,
 * post-game menu), pause and auto-pause, the exit confirmations and the result in store "ro".
 * The match state is read from the running GameScreen; the last test ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    @Test
    public void a_lobbyStartsAMatchWithTheWholeBoard() {
        startMatch();
        assertSame(game(), DateUtil.midlet.screenManager.getCurrent());
        assertEquals(0, get("state"));
        assertEquals(26, board().getFilledValues().length);
    }

    @Test
    public void b_acceptedOfferIsThePrizeAndIsRecordedForAValidProfile() throws Exception {
        // a profile as registration stores it: the server's block gives the id
        CustomerRecord profile = new CustomerRecord();
        profile.load(new byte[] { 0, 0, 3, 'A', 'n', 'a', 11, 0, 0, 0, 42, 8 });
        GameApp.saveProfile(profile);
        startMatch();
        pickOwnCaseWithTheArrows();
        playUntil(9);
        int offer = checkOffer(1, 20);
        Emulator.key(Emulator.LEFT);
        playUntil(11);
        assertEquals(offer, game().getSelectedAmount());
        playUntil(-1);
        menu(53);
        for (int board = 0; board < 2; board++) {
            for (int type = 0; type < 2; type++) {
                RankingTable table = new RankingTable(board, type, null);
                RankingTable.loadEntries(table);
                RecordEntry[] rows = RankingTable.getEntries(table);
                assertEquals(1, rows.length);
                assertEquals(42, rows[0].getIndex());
                assertEquals(offer, rows[0].getScore());
            }
        }
    }

    @Test
    public void c_refusingEveryOfferOpensTheOwnCaseAndPlayAgainStartsAnew() {
        startMatch();
        playUntil(2);
        int own = get("selectedCaseIndex");
        int[] left = { 20, 15, 11, 8, 6, 5, 4, 3, 2 };
        for (int round = 1; round <= left.length; round++) {
            playUntil(9);
            checkOffer(round, left[round - 1]);
            playUntil(round < left.length ? 2 : 10);
        }
        playUntil(-1);
        assertEquals(((GirlGalleryScreen[]) field("briefcases"))[own].getIndex(), game().getSelectedAmount());
        menu(53);
        Emulator.choose(1);
        Emulator.waitScreen(5);
        assertEquals(0, get("state"));
        assertEquals(-1, game().getSelectedAmount());
        assertEquals(26, board().getFilledValues().length);
    }

    @Test
    public void d_pauseAndAutoPauseResumeTheSameMatch() {
        startMatch();
        playUntil(2);
        int own = get("selectedCaseIndex");
        Emulator.key(Emulator.SOFT_RIGHT);
        menu(13);
        boolean sound = SoundPlayer.isSoundEnabled();
        Emulator.choose(1);
        assertEquals(!sound, SoundPlayer.isSoundEnabled());
        Emulator.choose(0);
        Emulator.waitScreen(6);
        assertResumed(own);
        // the device pauses and resumes the MIDlet (MicroEmulator: window iconified and restored)
        MIDletAccess access = MIDletBridge.getMIDletAccess(DateUtil.midlet);
        access.pauseApp();
        Emulator.waitScreen(13);
        try {
            access.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        menu(13);
        Emulator.choose(0);
        Emulator.waitScreen(6);
        assertResumed(own);
    }

    @Test
    public void e_quitConfirmationAnswersNoThenYes() {
        startMatch();
        playUntil(2);
        int quit = SoundPlayer.isVibrationSupported() ? 4 : 3;
        Emulator.key(Emulator.SOFT_RIGHT);
        menu(13);
        Emulator.choose(quit);
        menu(14);
        Emulator.choose(1);
        menu(13);
        Emulator.choose(quit);
        menu(14);
        Emulator.choose(0);
        Emulator.waitScreen(4);
    }

    @Test
    public void f_spriteDataKeepsTheLastIndexWithoutAFinalBreakAndAllowsSpaceBeforeABreak() throws Exception {
        Emulator.start();
        loaded();
        // a loader of the game's case sprite reads two more sequence lines
        SpriteLoader loader = new SpriteLoader("/case.bin", "/case.png", null);
        loader.read(new DataInputStream(new ByteArrayInputStream("f 100 1 0 \nf 120 0 1".getBytes())));
        byte[][] sequences = SpriteLoader.getIndexSequences(loader);
        assertEquals(4, sequences.length);
        assertTrue(Arrays.equals(new byte[] { 1, 0 }, sequences[2]));
        assertTrue(Arrays.equals(new byte[] { 0, 1 }, sequences[3]));
    }

    @Test
    public void g_aJustusImageThatFailsToLoadLeavesTheOldOneInPlace() {
        Emulator.mainMenu();
        SpeechBox box = new SpeechBox(new Rect(0, 0, 640, 360));
        box.layout(640, 360);
        int height = box.getPanelHeight();
        assertFalse(box.setJustus((byte) 8)); // there is no /justus8.png
        box.layout(640, 360);
        box.update(50);
        assertEquals(height, box.getPanelHeight());
    }

    @Test
    public void h_theBallLayerStaysInsideTheStripedBand() {
        Emulator.start();
        loaded();
        StageBackground stage = new StageBackground();
        stage.setSize(960, 576);
        Banner balls = (Banner) Emulator.field(stage, "ballsLayer");
        // the band is painted from y 28 to 184
        assertTrue(balls.getY() + balls.getHeight() <= 184);
    }

    @Test
    public void z_exitConfirmationAnswersNoThenYes() {
        startMatch();
        playUntil(2);
        int exit = SoundPlayer.isVibrationSupported() ? 5 : 4;
        Emulator.key(Emulator.SOFT_RIGHT);
        menu(13);
        Emulator.choose(exit);
        menu(15);
        Emulator.choose(1);
        menu(13);
        Emulator.choose(exit);
        menu(15);
        Emulator.choose(0);
        Emulator.pause(1000);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    /** Main menu, lobby, start: the loading screen hands over to a new match. */
    private static void startMatch() {
        Emulator.start();
        loaded();
        Emulator.mainMenu();
        Emulator.choose(0);
        menu(26);
        Emulator.choose(0);
        loaded();
        Emulator.waitScreen(5);
        for (int tries = 0; DateUtil.midlet.screenManager.getCurrent() != game(); tries++) {
            if (tries > 300) {
                fail("the match is not shown");
            }
            Emulator.pause(100);
        }
    }

    /** Waits out the loading screens (16, 17), slower than the harness allows on a busy host. */
    private static void loaded() {
        for (int tries = 0; DateUtil.midlet == null || DateUtil.screenId == 16 || DateUtil.screenId == 17; tries++) {
            assertTrue("still loading", tries < 1800);
            Emulator.pause(100);
        }
    }

    /** A first FIRE starts the hold on a case; once it has run, RIGHT moves on and FIRE takes it. */
    private static void pickOwnCaseWithTheArrows() {
        playUntil(1);
        for (int tries = 0; get("focusedIndex") < 0; tries++) {
            assertTrue("no case focused", tries < 50);
            Emulator.key(Emulator.FIRE);
        }
        Emulator.pause(1200);
        int first = get("focusedIndex");
        Emulator.key(Emulator.RIGHT);
        int chosen = get("focusedIndex");
        assertEquals((first + 1) % 26, chosen);
        playUntil(3);
        assertEquals(chosen, get("selectedCaseIndex"));
    }

    /**
     * At an offer: the board holds the values of the closed cases and the own case, and the offer
     * is their mean times round/10, raised to the next 100 and, above 100000, to the next 100000.
     */
    private static int checkOffer(int round, int valuesLeft) {
        assertEquals(round, get("roundIndex"));
        GirlGalleryScreen[] cases = (GirlGalleryScreen[]) field("briefcases");
        int[] closed = new int[valuesLeft];
        int n = 0;
        long sum = 0;
        for (int i = 0; i < cases.length; i++) {
            if (cases[i].isVisible() || i == get("selectedCaseIndex")) {
                closed[n] = cases[i].getIndex();
                sum += closed[n++];
            }
        }
        assertEquals(valuesLeft, n);
        Arrays.sort(closed);
        assertTrue(Arrays.equals(closed, board().getFilledValues()));
        int offer = (int) (sum / n) * round / 10;
        offer += 100 - offer % 100;
        if (offer > 100000) {
            offer += 100000 - offer % 100000;
        }
        assertEquals(offer, ((int[]) field("pickedAmounts"))[round]);
        return offer;
    }

    private static void assertResumed(int own) {
        for (int tries = 0; DateUtil.midlet.screenManager.getCurrent() != game(); tries++) {
            assertTrue("the match is not shown again", tries < 300);
            Emulator.pause(100);
        }
        assertEquals(2, get("state"));
        assertEquals(own, get("selectedCaseIndex"));
    }

    /** Presses FIRE until the match reaches the state (FIRE refuses an offer). */
    private static void playUntil(int state) {
        long end = System.currentTimeMillis() + 240000;
        while (get("state") != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + state + " not reached; the match is in " + get("state"));
            }
            Emulator.key(Emulator.FIRE);
        }
    }

    private static GameScreen game() {
        return GameMIDlet.getPendingScreen((GameMIDlet) DateUtil.midlet);
    }

    private static ValueBoxes board() {
        return (ValueBoxes) field("roundController");
    }

    /** Waits for the menu of the phase until the frame loop shows it (keys go to the shown screen). */
    private static void menu(int id) {
        Emulator.waitScreen(id);
        for (int tries = 0; ; tries++) {
            Object shown = DateUtil.midlet.screenManager.getCurrent();
            if (shown instanceof MenuListScreen && ((Banner) Emulator.field(shown, "menu")).getId() == id) {
                return;
            }
            assertTrue("menu " + id + " not shown", tries < 300);
            Emulator.pause(100);
        }
    }

    private static int get(String name) {
        return ((Number) field(name)).intValue();
    }

    private static Object field(String name) {
        return Emulator.field(game(), name);
    }

}
