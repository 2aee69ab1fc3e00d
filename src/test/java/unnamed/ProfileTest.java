package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Profiles, with the server stand-in: the list (102), registering (101), managing one (103) and the
 * password screens (118, 119), driven by keys from the lobby's "profiles" entry.
 */
public class ProfileTest {
    private static final int CLEAR = -8;
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Emulator.startServer(8156);
        Emulator.start();
        for (int tries = 0; (DateUtil.midlet == null || DateUtil.screenId == 16) && tries < 1200; tries++) {
            Emulator.pause(100);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** A validation error first (empty name), then valid data: listed, current, and named in the lobby. */
    @Test
    public void registerShowsTheErrorThenListsTheProfileAndTheLobbyShowsItsName() throws Exception {
        openList();
        press(11);
        online(101);
        Vector fields = fields();
        press(11);
        waitStatus(90);
        EditableField name = (EditableField) fields.elementAt(0);
        assertEquals(4, name.getStyle().getState());
        assertSame(name, screen().getFocused());
        assertShown(name);
        int before = GameApp.getProfiles().length;
        fill(fields, "bruno", "bruno@x.com", "abc123");
        press(11);
        waitProfiles(before + 1);
        CustomerRecord added = GameApp.getCurrentProfile();
        assertEquals("bruno", added.getName());
        assertTrue(added.getId() > 0);
        // Sent over TLS: the game's JVM holds a session with the stand-in as service.example.
        SSLSessionContext tls = SSLContext.getDefault().getClientSessionContext();
        assertEquals("service.example", tls.getSession(tls.getIds().nextElement()).getPeerHost());
        // The result screen: "sent to <e-mail>" and a back item, both in view at once.
        waitStatus(86);
        assertTrue(((Label) screen().getItem(0)).getText().indexOf("bruno@x.com") > 0);
        assertShown(screen().getItem(0));
        assertShown(screen().getItem(1));
        press(14);
        online(102);
        assertEquals(before + 1, profileList().getItemCount());
        lobby();
        assertTrue(lobbyTitle().indexOf("BRUNO") > 0);
    }

    /** "Use" on a profile whose password is not remembered asks it (118): a wrong one is refused. */
    @Test
    public void useAsksThePasswordAndRefusesAWrongOne() {
        int index = profile("carla", "carla@x.com", "abc123");
        profile("davi", "davi@x.com", "abc123");
        openProfile(index);
        press(13);
        online(118);
        EditableField password = (EditableField) fields().elementAt(0);
        type(password, "abc999");
        press(11);
        assertEquals(GameApp.getString(101).toUpperCase(), status());
        assertEquals(118, screen().getId());
        clear(password, 6);
        type(password, "abc123");
        press(11);
        online(102);
        assertEquals("carla", GameApp.getCurrentProfile().getName());
    }

    /** "Edit" asks the password (119), opens the editable form (104) and sends the change with the id. */
    @Test
    public void editAsksThePasswordThenSavesTheChange() {
        int index = profile("edu", "edu@x.com", "abc123");
        openProfile(index);
        press(12);
        online(119);
        type((EditableField) fields().elementAt(0), "abc123");
        press(11);
        online(104);
        EditableField city = (EditableField) fields().elementAt(2);
        type(city, "Recife");
        // The password is filled in only when remembered.
        type((EditableField) fields().elementAt(8), "abc123");
        type((EditableField) fields().elementAt(9), "abc123");
        int id = GameApp.getProfile(index).getId();
        press(11);
        // Same e-mail: back to the profile screen with the record updated and persisted.
        online(103);
        assertEquals("Recife", GameApp.getProfile(index).getCity());
        assertEquals(id, GameApp.getProfile(index).getId());
        assertEquals(GameApp.getProfiles().length, reload().length);
        assertEquals("Recife", GameApp.getProfile(index).getCity());
    }

    /** Forgot password and re-validate reach the stand-in and show what it answers. */
    @Test
    public void reminderAndRevalidationShowTheServerAnswer() {
        int index = profile("fabi", "fabi@x.com", "abc123");
        openProfile(index);
        press(22);
        waitStatus(27);
        assertEquals(GameApp.getString(26) + "fabi@x.com.", ((Label) screen().getItem(0)).getText());
        assertShown(screen().getItem(1));
        press(16);
        online(102);
        openProfile(index);
        press(19);
        assertTrue(((Label) screen().getItem(0)).getText().endsWith("fabi@x.com"));
        press(20);
        waitStatus(75);
    }

    /** Delete asks first: "back" keeps the profile, "yes" removes it from the list. */
    @Test
    public void deleteAsksForConfirmation() {
        int index = profile("gil", "gil@x.com", "abc123");
        int count = GameApp.getProfiles().length;
        openProfile(index);
        press(15);
        assertEquals(GameApp.getString(62), ((Label) screen().getItem(0)).getText());
        press(18);
        waitItem(15);
        assertEquals(count, GameApp.getProfiles().length);
        press(15);
        press(17);
        online(102);
        assertEquals(count - 1, GameApp.getProfiles().length);
        assertEquals(count - 1, reload().length);
    }

    /** The stored list (record "no" 1) reads back as written: every field and the current profile. */
    @Test
    public void storedListReadsBackAfterARestart() throws Exception {
        CustomerRecord record = new CustomerRecord();
        byte[] block = block();
        record.load(block);
        record.setRemember(true);
        record.setPassword("abc123");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        record.write(new DataOutputStream(bytes));
        CustomerRecord copy = new CustomerRecord();
        copy.read(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(77, copy.getId());
        assertEquals("hana", copy.getName());
        assertEquals("h@x.com", copy.getEmail());
        assertEquals('f', copy.getGender());
        assertEquals(123456789L, copy.getBirthTime());
        assertEquals(555L, copy.getServerTime());
        assertTrue(copy.isBlocked() && copy.isRemembered() && copy.isExpired());
        assertEquals(1000L, copy.getConfirmDeadline());
        assertEquals("abc123", copy.getPassword());

        profile("igor", "igor@x.com", "abc123");
        CustomerRecord current = GameApp.getCurrentProfile();
        int count = GameApp.getProfiles().length;
        CustomerRecord[] loaded = reload();
        assertEquals(count, loaded.length);
        assertEquals(current.getId(), GameApp.getCurrentProfile().getId());
        assertEquals("igor", GameApp.getCurrentProfile().getName());
    }

    /**
     * A stored list cut short loses only what it could not read, a reply's timestamp for a profile
     * no longer listed is skipped, and a form for no chosen profile builds without the hint.
     */
    @Test
    public void cutListUnknownTimestampAndFormWithoutProfileAreSkippedWithoutFailing() throws Exception {
        final CustomerRecord kept = GameApp.getProfile(profile("igor", "igor@x.com", "abc123"));
        DateUtil.saveRecord("no", 1, new Storable() {
            public void write(DataOutputStream out) throws java.io.IOException {
                out.writeByte(4);
                out.writeByte(0);
                kept.write(out);
            }

            public void read(java.io.DataInputStream in) {
            }
        });
        CustomerRecord[] loaded = reload();
        assertEquals(kept.getId(), loaded[0].getId());
        for (int i = 0; i < loaded.length; i++) {
            assertTrue(loaded[i] != null);
        }
        GameApp.setProfiles(new CustomerRecord[] { loaded[0] });
        GameApp.persist();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(-117); out.writeByte(1); out.writeInt(987654); out.writeLong(5L);
        out.writeByte(-124); out.writeShort(0);
        assertEquals(Short.valueOf((short) 0), GameApp.parseSave(bytes.toByteArray()).get(Byte.valueOf((byte) -124)));
        CustomerForm.setSavedIndex(-1);
        new CustomerForm(false, false, -1);
    }

    /** The server's customer block: tags 0-12 as the stand-in sends them, ending at 8. */
    private static byte[] block() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(11); out.writeInt(77);
        out.writeByte(0); out.writeUTF("hana");
        out.writeByte(4); out.writeUTF("h@x.com");
        out.writeByte(10); out.writeLong(123456789L);
        out.writeByte(9); out.writeChar('f');
        out.writeByte(12); out.writeLong(555L);
        out.writeByte(5); out.writeBoolean(true);
        out.writeByte(7); out.writeLong(1000L);
        out.writeByte(8);
        return bytes.toByteArray();
    }

    /** Drops the list in memory so the next use loads it from the record store, as a new start does. */
    private static CustomerRecord[] reload() {
        GameApp.setProfiles(null);
        GameApp.setCurrentProfile(new CustomerRecord());
        return GameApp.getProfiles();
    }

    /** Index of the profile with this name, registered through the form when it is not there yet. */
    private static int profile(String name, String email, String password) {
        for (int i = 0; i < GameApp.getProfiles().length; i++) {
            if (GameApp.getProfile(i).getName().equals(name)) {
                return i;
            }
        }
        openList();
        press(11);
        online(101);
        int count = GameApp.getProfiles().length;
        fill(fields(), name, email, password);
        press(11);
        waitProfiles(count + 1);
        return count;
    }

    /** The form opens (or shows its error) on the name field: it is typed in without moving the focus. */
    private static void fill(Vector fields, String name, String email, String password) {
        String[] values = { name, null, null, null, email, "01", "02", "1990", password, password };
        write((EditableField) fields.elementAt(0), name);
        for (int i = 1; i < values.length; i++) {
            if (values[i] != null) {
                type((EditableField) fields.elementAt(i), values[i]);
            }
        }
    }

    /** The item lies whole in the screen's view, below its header strip. */
    private static void assertShown(Banner item) {
        Point at = Screen.locate(screen(), item);
        assertTrue("item at y " + at.y, at.y >= screen().top && at.y + item.getHeight() <= screen().getHeight());
    }

    /** The profile list through the lobby: main menu "play" (26), "profiles" (24), screen 102. */
    private static void openList() {
        lobby();
        Emulator.choose(1);
        Emulator.waitScreen(21);
        online(102);
    }

    /** Focuses the icon of the profile and confirms it: screen 103. */
    private static void openProfile(int index) {
        openList();
        focus(profileList().getItem(index));
        Emulator.key(Emulator.FIRE);
        online(103);
    }

    private static void lobby() {
        Emulator.mainMenu();
        Emulator.choose(0);
        Emulator.waitScreen(26);
        for (int tries = 0; !(DateUtil.midlet.screenManager.getCurrent() instanceof MenuListScreen); tries++) {
            assertTrue("lobby not shown", tries < 200);
            Emulator.pause(100);
        }
    }

    private static String lobbyTitle() {
        return (String) Emulator.field(Emulator.field(DateUtil.midlet.screenManager.getCurrent(), "title"), "pendingText");
    }

    private static Panel profileList() {
        return (Panel) Emulator.field(screen(), "menuList");
    }

    private static Screen screen() {
        return GameApp.getDisplay().getCurrentScreen();
    }

    private static Screen online(int id) {
        for (int tries = 0; screen() == null || screen().getId() != id; tries++) {
            if (tries > 200) {
                fail("online screen " + id + " not reached; on " + screen().getId() + ", status " + status());
            }
            Emulator.pause(50);
        }
        Emulator.pause(1000);
        return screen();
    }

    private static String status() {
        return ((MessageMenu) Emulator.field(GameApp.getTitleBar(), "statusLabel")).getText();
    }

    private static void waitStatus(int text) {
        for (int tries = 0; !GameApp.getString(text).toUpperCase().equals(status()); tries++) {
            assertTrue("status " + text + " not shown; shows " + status(), tries < 200);
            Emulator.pause(50);
        }
    }

    private static void waitProfiles(int count) {
        for (int tries = 0; GameApp.getProfiles().length != count; tries++) {
            assertTrue("no profile added; status " + status(), tries < 200);
            Emulator.pause(50);
        }
    }

    /** The screen's text fields in the order they appear. */
    private static Vector fields() {
        Vector found = new Vector();
        collect(screen(), found, EditableField.class, -2);
        return found;
    }

    private static void waitItem(int id) {
        Vector found = new Vector();
        for (int tries = 0; found.isEmpty(); tries++) {
            assertTrue("no item " + id, tries < 100);
            Emulator.pause(50);
            collect(screen(), found, Button.class, id);
        }
    }

    private static Button item(int id) {
        Vector found = new Vector();
        collect(screen(), found, Button.class, id);
        assertFalse("no item " + id, found.isEmpty());
        return (Button) found.elementAt(0);
    }

    private static void collect(Panel panel, Vector found, Class type, int id) {
        for (int i = 0; i < panel.getItemCount(); i++) {
            Banner item = panel.items[i];
            if (type.isInstance(item) && (id == -2 || item.getId() == id) && item.isVisible()) {
                found.addElement(item);
            } else if (item instanceof Panel) {
                collect((Panel) item, found, type, id);
            }
        }
    }

    /** Moves the focus down to the item with this id and presses FIRE. */
    private static void press(int id) {
        focus(item(id));
        Emulator.key(Emulator.FIRE);
    }

    /** Down moves between items; right moves along a row (the date, the profile icons). */
    private static void focus(Button target) {
        for (int tries = 0; screen().getFocused() != target; tries++) {
            assertTrue("item " + target.getId() + " not reached", tries < 40);
            Panel row = parent(screen(), target);
            Emulator.key(row != screen() && row == parent(screen(), screen().getFocused()) ? Emulator.RIGHT : Emulator.DOWN);
        }
    }

    private static Panel parent(Panel panel, Banner item) {
        for (int i = 0; i < panel.getItemCount(); i++) {
            if (panel.items[i] == item) {
                return panel;
            }
            Panel inner = panel.items[i] instanceof Panel ? parent((Panel) panel.items[i], item) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static void type(EditableField field, String text) {
        focus(field);
        write(field, text);
    }

    /** Starts editing the focused field, types the text and ends editing. */
    private static void write(EditableField field, String text) {
        Emulator.key(Emulator.FIRE);
        for (int i = 0; i < text.length(); i++) {
            Emulator.key(text.charAt(i));
        }
        Emulator.key(Emulator.FIRE);
        assertTrue(field.getText().endsWith(text));
    }

    private static void clear(EditableField field, int count) {
        focus(field);
        Emulator.key(Emulator.FIRE);
        Emulator.keys(CLEAR, count);
        Emulator.key(Emulator.FIRE);
        assertEquals("", field.getText());
    }

}
