package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import screens.GameMIDlet;

/**
 * News pages against the server stand-in (stubs/news.txt): the game menu's page list of channel 6
 * with refresh, the online news feed, and refresh with the stand-in stopped. Runs in name order:
 * the page list sees a first start, and the stand-in is stopped last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest {
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Emulator.startServer(8139);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void gameMenuPageListRefreshesChannelSixAndOpensAPage() {
        Emulator.mainMenu();
        Emulator.choose(2);
        Emulator.waitScreen(29);
        String refresh = GameMIDlet.getString(52), back = GameMIDlet.getString(1);
        assertEquals(Arrays.asList(refresh, back), waitTexts(Arrays.asList(refresh)));
        Emulator.choose(0);
        Emulator.waitScreen(29);
        assertEquals(Arrays.asList("WEEKLY RANKING", "WELCOME", refresh, back), waitTexts(Arrays.asList("WELCOME")));
        Emulator.choose(1);
        Emulator.waitScreen(31);
        waitTexts(Arrays.asList("Thanks for playing!\nNew pages appear here after a refresh."));
        Emulator.key(Emulator.FIRE);
        Emulator.waitScreen(29);
    }

    @Test
    public void newsFeedListsReadsMarksReadAndRefreshFindsNothingNew() {
        openFeed();
        refreshFeed();
        List<String> list = feedTexts();
        assertEquals(3, list.size());
        assertTrue(list.get(0).endsWith(" - Weekly ranking"));
        String updated = texts(GameApp.getDisplay().getCurrentScreen()).get(0);
        assertTrue(updated.startsWith(GameApp.getString(81)));
        // Reading a page shows its text and link button and marks it read.
        pressOnline(27);
        Screen view = GameApp.getDisplay().getCurrentScreen();
        assertEquals(Arrays.asList("The weekly ranking is open.\nPlay and send your best result.", GameApp.getString(109)),
                texts(view));
        // The text starts below the header strip.
        assertTrue(Screen.locate(view, view.items[0]).y >= view.top);
        // Its link button, focused and pressed, hands the link to the platform.
        final List<String> requests = new ArrayList<String>();
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable thrown) {
                requests.add(text);
            }
        });
        pressOnline(53);
        Emulator.pause(1000);
        assertTrue(requests.toString(), requests.toString().endsWith("http://online.games.example/ranking]"));
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.pause(500);
        assertEquals(list, feedTexts());
        // Leaving stores the read flag, each page in its own channel's block.
        Emulator.key(Emulator.SOFT_RIGHT);
        waitOnline(100);
        openFeed();
        assertEquals(list, feedTexts());
        assertTrue(feed()[0].isRead());
        assertFalse(feed()[1].isRead());
        // Nothing new: the same pages and the same update time.
        refreshFeed();
        assertEquals(list, feedTexts());
        assertEquals(updated, texts(GameApp.getDisplay().getCurrentScreen()).get(0));
        Emulator.key(Emulator.SOFT_RIGHT);
        waitOnline(100);
    }

    /** Pages arriving for a known channel go first, stored ones fill up to 20, of more than 20 new ones the first 20; a block without pages keeps the update time. */
    @Test
    public void pageImportPutsNewPagesFirstUpToTwentyAndKeepsTheTimeWithoutPages() throws Exception {
        Emulator.mainMenu();
        importPages(0, 15, true);
        importPages(15, 10, false);
        RankingEntry[] pages = pages(99);
        assertEquals(20, pages.length);
        for (int i = 0; i < 20; i++) {
            assertEquals("p" + (i < 10 ? 15 + i : i - 10), pages[i].getTitle());
        }
        long time = PageCache.getTimestamp();
        Emulator.pause(20);
        importPages(0, 0, false);
        assertEquals(time, PageCache.getTimestamp());
        assertEquals(20, pages(99).length);
        // More than 20 new pages: their first 20.
        importPages(30, 25, false);
        assertEquals("p30", pages(99)[0].getTitle());
        assertEquals("p49", pages(99)[19].getTitle());
    }

    @Test
    public void refreshWithTheStandInStoppedShowsTheErrorAndReturns() throws Exception {
        server.destroy();
        server.waitFor();
        Emulator.mainMenu();
        Emulator.choose(2);
        Emulator.waitScreen(29);
        String refresh = GameMIDlet.getString(52);
        Emulator.choose(waitTexts(Arrays.asList(refresh)).indexOf(refresh));
        // The refused connection ends phase 51 within a frame or two, so only its end is awaited.
        Emulator.waitScreen(4);
        openFeed();
        pressOnline(25);
        long end = System.currentTimeMillis() + 20000;
        while (!texts(GameApp.getTitleBar()).toString().contains(GameApp.getString(110).toUpperCase())) {
            assertTrue("no error shown", System.currentTimeMillis() < end);
            Emulator.pause(100);
        }
        assertEquals(117, GameApp.getDisplay().getCurrentScreen().getId());
    }

    // Main menu → online hub → news (screen 117).
    private static void openFeed() {
        if (DateUtil.screenId != 20) {
            Emulator.mainMenu();
            Emulator.choose(3);
            Emulator.waitScreen(20);
        }
        waitOnline(100);
        pressOnline(8);
        waitOnline(117);
    }

    // Moves the online screen's focus to the item with the given id and fires it.
    private static void pressOnline(int id) {
        for (int tries = 0; focusedId() != id; tries++) {
            assertTrue("item " + id + " not reached", tries < 20);
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.pause(500);
    }

    private static int focusedId() {
        Button focused = GameApp.getDisplay().getCurrentScreen().getFocused();
        return focused == null ? -1 : focused.getId();
    }

    private static void waitOnline(int id) {
        for (int tries = 0; GameApp.getDisplay().getCurrentScreen() == null
                || GameApp.getDisplay().getCurrentScreen().getId() != id; tries++) {
            assertTrue("online screen " + id + " not reached", tries < 400);
            Emulator.pause(50);
        }
        Emulator.pause(500);
    }

    // Presses refresh and waits for the reply: the list is rebuilt with a new header.
    private static void refreshFeed() {
        Banner header = header();
        pressOnline(25);
        for (int tries = 0; header() == header || header() == null; tries++) {
            assertTrue("no reply", tries < 400);
            Emulator.pause(50);
        }
        Emulator.pause(1000);
    }

    private static Banner header() {
        return ((Panel) GameApp.getDisplay().getCurrentScreen().items[0]).items[0];
    }

    // The feed's page items: "date - title", as listed after the header and before refresh and back.
    private static List<String> feedTexts() {
        List<String> all = texts(GameApp.getDisplay().getCurrentScreen());
        return all.size() < 3 ? new ArrayList<String>() : all.subList(1, all.size() - 2);
    }

    private static RankingEntry[] feed() {
        PageCache cache = new PageCache();
        cache.load();
        return cache.getAllPages();
    }

    private static RankingEntry[] pages(int channel) {
        PageCache cache = new PageCache();
        cache.load();
        return cache.getPagesFor(channel);
    }

    // A reply's news block: channel 99 (inactive, so the feed leaves it out) and pages "p<first>"...
    private static void importPages(int first, int count, boolean withChannel) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (withChannel) {
            out.writeByte(15);
            out.writeShort(1);
            out.writeByte(13);
            out.writeInt(99);
            out.writeByte(14);
            out.writeBoolean(false);
            out.writeByte(16);
        }
        out.writeByte(8);
        out.writeByte(count);
        for (int i = 0; i < count; i++) {
            out.writeByte(5);
            out.writeUTF("p" + (first + i));
            out.writeByte(13);
            out.writeInt(99);
            out.writeByte(10);
        }
        out.writeByte(11);
        PageCache.importRecords(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    // Waits until the shown screen has drawn these texts (the screen switch follows the phase).
    private static List<String> waitTexts(List<String> expected) {
        for (int tries = 0; !screenTexts().containsAll(expected) && tries < 300; tries++) {
            Emulator.pause(100);
        }
        assertTrue(screenTexts().containsAll(expected));
        return screenTexts();
    }

    // The current local screen's texts, without the page list's title (shown after a delay).
    private static List<String> screenTexts() {
        List<String> texts = texts(DateUtil.midlet.screenManager.getCurrent());
        texts.remove(GameMIDlet.getString(53));
        return texts;
    }

    // Every non-empty text shown by a drawable and its children, in drawing order.
    static List<String> texts(Banner banner) {
        List<String> out = new ArrayList<String>();
        collect(banner, out);
        return out;
    }

    private static void collect(Banner banner, List<String> out) {
        String text = banner instanceof TextLabel ? ((TextLabel) banner).getText()
                : banner instanceof Label || banner instanceof Button && ((Button) banner).label != null
                ? ((Button) banner).getText() : null;
        if (text != null && text.length() > 0) {
            out.add(text);
        }
        if (banner instanceof ComponentGroup) {
            ComponentGroup group = (ComponentGroup) banner;
            for (int i = 0; i < group.count; i++) {
                collect(group.children[i], out);
            }
        }
    }
}
