package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import screens.GameMIDlet;

/**
 * Ranking boards (screen 114, RankingScreen, store "ro"): results recorded for a registered
 * profile, sent, merged by the server stand-in and shown.
 */
public class RankingTest {

    private static Process server;
    private static int profileId;

    /** Registers "Ana" with the stand-in through the online area's own form (screen 101). */
    @BeforeClass
    public static void registeredProfile() throws Exception {
        server = Emulator.startServer(8110);
        Emulator.mainMenu();
        Emulator.choose(3);
        Emulator.waitScreen(20);
        waitOnline(100);
        press(6);
        waitOnline(102);
        press(11);
        waitOnline(101);
        String[] fields = { "Ana", "ana@mail.com", "abc123", "abc123" };
        int[] ids = { 0, 4, 8, 9 };
        for (int i = 0; i < fields.length; i++) {
            focus(ids[i]);
            type(fields[i]);
            if (ids[i] == 4) {
                for (int j = 0; j < 3; j++) {
                    Emulator.key(j == 0 ? Emulator.DOWN : Emulator.RIGHT);
                    type(j == 2 ? "1990" : "10");
                }
            }
        }
        press(11);
        for (int tries = 0; !GameApp.getCurrentProfile().hasServerId(); tries++) {
            if (tries > 100) {
                fail("profile not registered");
            }
            Emulator.pause(100);
        }
        profileId = GameApp.getCurrentProfile().getId();
        Emulator.mainMenu();
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void postGameBoardsListEmptyBoardSubmitShowsMergedTableAndGoesBack() {
        GameMIDlet.showScreen(2500000, true);
        Emulator.waitScreen(53);
        Emulator.choose(0);
        Emulator.waitScreen(20);
        waitOnline(114);
        Panel list = current();
        assertEquals(5, list.getItemCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(DateUtil.getString(59 + i), list.getItem(i).getText());
        }
        press(0);
        Panel board = waitRows(1);
        assertEquals(GameApp.getString(80), board.getItem(0).getText());
        press(6);
        board = waitRows(2);
        assertEquals(GameApp.getString(81) + DateUtil.formatDate(System.currentTimeMillis(), GameApp.getString(9)),
                board.getItem(0).getText());
        assertEquals("1. " + GameMIDlet.formatMoneyShort(2500000, true) + " Ana", board.getItem(1).getText());
        assertEquals(0, entries(0, 0).length);
        assertEquals(1, entries(0, 3).length);
        press(7);
        waitOnline(114);
        press(4);
        waitOnline(100);
    }

    private static void focus(int id) {
        for (int tries = 0; current().getFocused() == null || current().getFocused().getId() != id; tries++) {
            if (tries > 30) {
                fail("item " + id + " not reached");
            }
            Emulator.key(Emulator.DOWN);
        }
    }

    /**
     * Board 3 adds up: two local results make one row of 2, and once sent the local rows are
     * cleared, so the next send adds only what is new to the server's total.
     */
    @Test
    public void addingBoardSendsOnlyNewResultsOnce() {
        openBoard(3);
        RankingScreen.saveScore(3, profileId, 1L);
        RankingScreen.saveScore(3, profileId, 1L);
        assertEquals(1, entries(3, 0).length);
        assertEquals(2, entries(3, 0)[0].getScore());
        press(6);
        assertEquals("1. 2 Ana", waitRows(2).getItem(1).getText());
        RankingScreen.saveScore(3, profileId, 1L);
        press(6);
        for (int tries = 0; !waitRows(2).getItem(1).getText().equals("1. 3 Ana"); tries++) {
            if (tries > 100) {
                fail("total not updated: " + waitRows(2).getItem(1).getText());
            }
            Emulator.pause(100);
        }
    }

    /**
     * Below difficulty 2 the global table (type 2, 20 rows) takes a new player at its row; a better
     * result of a listed player replaces the player's own row, and a worse one adds none.
     */
    @Test
    public void globalTableTakesANewPlayerAndKeepsAListedOneOnce() {
        GameApp.setDifficulty((byte) 0);
        try {
            RankingScreen.saveScore(1, profileId, 5L);
            RankingScreen.saveScore(1, profileId, 7L);
            RankingScreen.saveScore(1, profileId, 3L);
        } finally {
            GameApp.setDifficulty((byte) 2);
        }
        RecordEntry[] rows = entries(1, 2);
        assertEquals(20, rows.length);
        assertEquals(profileId, rows[0].getIndex());
        assertEquals(7L, rows[0].getScore());
        assertEquals(-1, rows[1].getIndex());
    }

    /**
     * A reply's top list wins over the rows sent outside it for the same profile, and those keep
     * their own position; the merged table is stored as the board's download.
     */
    @Test
    public void replyTopListAndOwnPositionsMerge() throws Exception {
        openBoard(2);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(GameApp.HEADER);
        out.writeByte(0x84);
        out.writeShort(0);
        out.writeByte(0x87);
        out.writeByte(0);
        out.writeShort(2);
        row(out, 7, 9, "Bia");
        row(out, 5, 4, "Ana");
        out.writeByte(2);
        out.writeShort(2);
        row(out, 5, 3, "Ana");
        out.writeInt(8);
        row(out, 9, 1, "Caio");
        out.writeInt(12);
        out.writeByte(3);
        ((RankingScreen) current()).onBytes(0, bytes.toByteArray());
        Panel board = waitRows(4);
        assertEquals("1. 9 Bia", board.getItem(1).getText());
        assertEquals("2. 4 Ana", board.getItem(2).getText());
        assertEquals("12. 1 Caio", board.getItem(3).getText());
        assertEquals(3, entries(2, 3).length);
    }

    private static void row(DataOutputStream out, int id, long value, String name) throws Exception {
        out.writeInt(id);
        out.writeLong(value);
        out.writeUTF(name);
    }

    /** Opens a board from the online hub's boards item. */
    private static void openBoard(int board) {
        Emulator.mainMenu();
        Emulator.choose(3);
        Emulator.waitScreen(20);
        waitOnline(100);
        press(7);
        waitOnline(114);
        press(board);
        waitRows(1);
    }

    /** The online area's current screen, or null while it is closed. */
    private static Screen current() {
        try {
            return GameApp.getDisplay().getCurrentScreen();
        } catch (NullPointerException closed) {
            return null;
        }
    }

    /** Moves the online screen's focus down to the item with this id and presses it. */
    private static void press(int id) {
        focus(id);
        Emulator.key(Emulator.FIRE);
    }

    private static void type(String text) {
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < text.length(); i++) {
            Emulator.key(text.charAt(i));
        }
        Emulator.key(Emulator.FIRE);
    }

    /** Waits until the online area shows the given screen id. */
    private static void waitOnline(int id) {
        for (int tries = 0; current() == null || current().getId() != id; tries++) {
            if (tries > 200) {
                fail("online screen " + id + " not reached; on " + (current() == null ? "none" : current().getId() + " focus " + current().getFocused()));
            }
            Emulator.pause(100);
        }
        Emulator.pause(300);
    }

    /** The shown board's list (its first item) once it holds this many lines. */
    private static Panel waitRows(int count) {
        for (int tries = 0; ; tries++) {
            Screen screen = current();
            if (screen instanceof RankingScreen && ((Panel) screen.items[0]).getItemCount() == count) {
                return (Panel) screen.items[0];
            }
            if (tries > 100) {
                fail("board with " + count + " lines not shown");
            }
            Emulator.pause(100);
        }
    }

    private static RecordEntry[] entries(int board, int type) {
        RankingTable table = new RankingTable(board, type, null);
        RankingTable.loadEntries(table);
        return RankingTable.getEntries(table);
    }
}
