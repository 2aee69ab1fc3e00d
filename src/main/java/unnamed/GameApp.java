/*
 * Runs a single front end for menus, profiles and saves. showScreen creates the one GameApp, which
 * loads four fonts, a 114-entry string table for the chosen slot, and a ScreenStack with a title
 * bar, keypad and status overlay. Navigation goes through navigateIfIdle: it takes the gate and
 * lets buildScreen pick a Screen, a title and a status string by numeric screen id, and
 * handleEvent turns item tags and keys back into more screen ids. Profiles live in static fields,
 * are read lazily through ProfileReader and are written back through ProfileWriter by persist, so
 * they outlive destroy. writeSaveData and parseSave handle tagged save blocks, and most helpers
 * read the instance, so they only work between showScreen and destroy.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class GameApp implements Listener
{
    // Signature written at the start of every save block.
    public static final byte[] HEADER = { -119, 78, 65, 78, 79, 13, 10, 26, 10 };

    /**
     * Taken before each screen build and released in buildScreen's finally; while it is held,
     * further navigateIfIdle requests are dropped.
     */
    protected final Gate gate;
    /**
     * Stays -1 until the first build succeeds, and is updated only after a new screen is
     * installed.
     */
    protected int currentScreenId;
    private final String[] strings;
    private static GameApp instance;
    private final BitmapFont[] fonts;
    /**
     * Starts as a blank record in the static block; selectProfile replaces it with a new blank
     * record when given a negative index.
     */
    private static CustomerRecord currentProfile;
    /**
     * Null until ensureLoaded runs; saveProfile refuses to grow it past 10 entries, and
     * ProfileWriter stores it in list order.
     */
    private static CustomerRecord[] profiles;
    /**
     * Set by the constructor; it picks the string file and is written into save blocks.
     */
    private static byte slot;
    private final ScreenStack display;
    private final TransferProgressForm titleBar;
    private final LoadingScreen statusBar;
    /**
     * Replaced on every showScreen call and written into save blocks.
     */
    private static String playerName;
    /**
     * Screen id handed to DateUtil.setScreen when closeAndReturn leaves the front end.
     */
    private int returnScreenId;
    /**
     * Set false when screen 100 is built and true when screen 115 is built; handleEvent reads it
     * to choose where source 6 returns to.
     */
    private static boolean secondaryMode;
    /**
     * Read by screen 114 and buildProfileScreen; screen 114 treats any value other than 1 or 2 as
     * 0.
     */
    private static byte difficulty;
    
    private GameApp(final byte slot) {
        this.gate = new Gate();
        this.currentScreenId = -1;
        this.fonts = new BitmapFont[4];
        // Tears down a previous instance's display and listeners before this one replaces it.
        if (GameApp.instance != null) {
            destroy();
        }
        // Must be assigned before getFont(2) is called for the keypad below, because getFont reads
        // the fonts through instance.
        instance = this;
        // Loads the profile list now so later profile getters find it filled.
        ensureLoaded();
        this.fonts[1] = BitmapFont.loadFont("/online/font_0");
        // Slots 0 and 1 share one font object, so the font that ImageItem and ResizableItem use in
        // state 1 is this one.
        this.fonts[0] = this.fonts[1];
        // Builds the slot 2 font from the same bitmap, with the two listed colours swapped for
        // each other.
        final Image image = new IndexedImage("/online/font_0.png").withColorSwaps(new ColorSwap[] { new ColorSwap(16198, 16777215), new ColorSwap(16777215, 16198) });
        this.fonts[2] = BitmapFont.loadFontData(image, "/online/font_0.bin");
        this.fonts[3] = BitmapFont.loadFont("/splash/font_credits");
        this.fonts[3].setSpacing(1);
        // Holds string keys 0 to 113; getString has no range check beyond the array's own.
        this.strings = new String[114];
        GameApp.slot = slot;
        // The file is chosen by slot; for example, slot 1 reads /online/1.dat.
        DateUtil.loadStrings(this.strings, "/online/" + slot + ".dat");
        this.display = new ScreenStack();
        // The title bar is a display layer and is also kept in titleBar, so screens can reach its
        // cancelButton through getTitleBar.
        this.display.addLayer(this.titleBar = new TransferProgressForm(), false);
        this.display.setKeypad(new KeypadBar(getFont(2), new ImageSprite("/online/clear.png"), new ImageSprite("/online/shift.png")));
        this.statusBar = new LoadingScreen();
        // The status bar is also the listener for every field made by createFieldText.
        this.display.setOverlay(this.statusBar);
    }
    
    /**
     * Opens the front end at the main menu, screen 100.
     */
    public static final ScreenStack show(final byte slot, final String playerName, final int returnScreenId) {
        return showScreen(slot, playerName, returnScreenId, 100);
    }
    
    /**
     * Creates the instance only once. Later calls reuse it but still replace playerName and
     * returnScreenId, and the display is returned even when the navigation is dropped because the
     * gate was busy.
     */
    public static final ScreenStack showScreen(final byte slot, final String playerName, final int returnScreenId, final int screenId) {
        if (GameApp.instance == null) {
            GameApp.instance = new GameApp(slot);
        }
        GameApp.playerName = playerName;
        GameApp.instance.returnScreenId = returnScreenId;
        navigate(screenId);
        return GameApp.instance.display;
    }
    
    /**
     * Listeners are cleared only if they still point at this display, so one installed elsewhere
     * stays. Afterwards instance is null and getString, getFont and navigate throw until
     * showScreen runs again, while the static profile state is kept.
     */
    public static final void destroy() {
        if (GameApp.instance != null) {
            if (DeviceCaps.getKeyListener() == GameApp.instance.display) {
                DeviceCaps.setKeyListener(null);
            }
            if (DeviceCaps.getTouchListener() == GameApp.instance.display) {
                DeviceCaps.setTouchListener(null);
            }
            if (DeviceCaps.getPointerListener() == GameApp.instance.display) {
                DeviceCaps.setPointerListener(null);
            }
            GameApp.instance.display.dispose();
            GameApp.instance.titleBar.dispose();
            GameApp.instance.statusBar.dispose();
            GameApp.instance = null;
            DateUtil.trim();
        }
    }
    
    /**
     * Passes -1 as the return id; OptionMenu, for one, maps a negative id to 100.
     */
    protected static final void navigate(final int screenId) {
        navigateIfIdle(screenId, -1);
    }
    
    /**
     * While another build holds the gate, the request is dropped, not queued. returnId is passed to the
     * new screen as the screen to go back to.
     */
    protected static final void navigateIfIdle(final int screenId, final int returnId) {
        if (GameApp.instance.gate.tryAcquire()) {
            GameApp.instance.buildScreen(screenId, returnId);
        }
    }
    
    /**
     * Builds screen screenId and sets the title string key titleKey (-1 clears the title, -2 leaves it)
     * and the status string key statusKey. Any exception is swallowed and the current screen stays.
     * The finally block always frees the gate, so one failure does not block later navigation.
     */
    private final synchronized void buildScreen(final int screenId, final int returnId) {
        try {
            Screen screen = null;
            int titleKey = -1;
            byte statusKey = 2;
            // An id that is not listed leaves screen null, so screen.setId below throws and the
            // catch keeps the current screen.
            switch (screenId) {
                case 100: {
                    // Clearing the flag here and setting it at 115 records whether screen 100 or
                    // screen 115 was built last.
                    setSecondaryMode(false);
                    screen = buildMainMenu();
                    titleKey = 7;
                    statusKey = 36;
                    break;
                }
                case 101: {
                    // CustomerForm gets (true, true) here; screens 103 and 104 below pass false
                    // and whether the id is 104.
                    screen = new CustomerForm(true, true, returnId);
                    titleKey = 2;
                    statusKey = 29;
                    break;
                }
                case 102: {
                    screen = new OnlineMenuScreen(returnId);
                    titleKey = 2;
                    statusKey = 29;
                    break;
                }
                case 104:
                case 103: {
                    screen = new CustomerForm(false, screenId == 104, returnId);
                    titleKey = 2;
                    statusKey = 29;
                    break;
                }
                case 105: {
                    screen = new ProfileScreen(-1, -1, returnId);
                    titleKey = 2;
                    statusKey = 59;
                    break;
                }
                case 106: {
                    titleKey = 2;
                    statusKey = 42;
                    // The last entry (string 2) is the back item, so cancelIndex is 5. Menu index i opens
                    // screen 107 + i, and index 5 goes back to returnId.
                    final int[] array = { 43, 44, 45, 46, 47, 2 };
                    screen = new OptionMenu(this, array, array.length - 1, returnId);
                    ((BaseMenu)screen).setBackScreenId(100);
                    break;
                }
                case 107:
                case 108:
                case 109:
                case 110:
                case 111: {
                    // Maps the five ids onto consecutive keys; for 109 the offset is 2, which
                    // gives text string 50 and status key 45.
                    screen = createMessageScreen(getString(48 + screenId - 107));
                    titleKey = 2;
                    statusKey = (byte)(43 + (screenId - 107));
                    break;
                }
                case 114: {
                    // Difficulty 1 and 2 pass through unchanged, and any other value, 0 included,
                    // builds the 0 variant; each variant goes back to 100.
                    switch (getDifficulty()) {
                        case 1: {
                            screen = new ChoiceMenu((byte)1, 100);
                            break;
                        }
                        case 2: {
                            screen = new ChoiceMenu((byte)2, 100);
                            break;
                        }
                        default: {
                            screen = new ChoiceMenu((byte)0, 100);
                            break;
                        }
                    }
                    titleKey = 2;
                    statusKey = 35;
                    break;
                }
                case 115: {
                    setSecondaryMode(true);
                    // buildProfileScreen stamps id 115 itself, and setId below sets it again.
                    screen = buildProfileScreen();
                    titleKey = 5;
                    statusKey = 35;
                    break;
                }
                case 116: {
                    screen = new HelpScreen();
                    titleKey = 2;
                    statusKey = 29;
                    break;
                }
                case 117: {
                    screen = new FeedScreen(100);
                    statusKey = 33;
                    titleKey = 2;
                    break;
                }
                case 119:
                case 118: {
                    // Both ids open a ProfileScreen for the saved customer id and pass their own
                    // id as the second argument.
                    screen = new ProfileScreen(CustomerForm.getSavedCustomerId(), screenId, returnId);
                    titleKey = 2;
                    statusKey = 30;
                    break;
                }
                default: {
                    break;
                }
            }
            switch (titleKey) {
                case -2: {
                    break;
                }
                case -1: {
                    getTitleBar().setTitle(null);
                    break;
                }
                default: {
                    getTitleBar().setTitle(getString(titleKey));
                    break;
                }
            }
            // The title is changed before the swap, and the status is set only after setScreen.
            // currentScreenId moves only when every step has passed, so a failure leaves it on the
            // previous id.
            getTitleBar().reset();
            screen.setId(screenId);
            this.display.setScreen(screen);
            setStatusByKey(statusKey);
            this.currentScreenId = screenId;
        }
        catch (Exception ex) {}
        finally {
            this.gate.release();
        }
    }
    
    /**
     * Looks the key up in the string table, so the instance must exist.
     */
    public static final void setStatusByKey(final int n) {
        setStatusText(getString(n));
    }
    
    public static final void setStatusText(final String status) {
        GameApp.instance.statusBar.setStatus(status);
    }
    
    /**
     * Reads the id before destroy, because destroy nulls the instance that holds it.
     */
    public static final void closeAndReturn() {
        final int returnScreenId = GameApp.instance.returnScreenId;
        destroy();
        DateUtil.setScreen(returnScreenId);
    }
    
    /**
     * Throws if destroy has run or if n is outside 0 to 113.
     */
    public static final String getString(final int n) {
        return GameApp.instance.strings[n];
    }
    
    public static final BitmapFont getFont(final int n) {
        return GameApp.instance.fonts[n];
    }
    
    /**
     * Used as a blank scroll bar by MenuScreen and by message screens.
     */
    public static final OrientedPanel createBlankItem() {
        return new BorderedPanel((byte)0);
    }
    
    public static final byte getSlot() {
        return GameApp.slot;
    }
    
    public static final LabelStyle createTheme(final boolean b) {
        return new ThemeColors(b);
    }
    
    public static final LabelStyle createDefaultTheme() {
        return createThemeLevel(0);
    }
    
    public static final LabelStyle createThemeLevel(final int n) {
        return new LevelTheme(n);
    }
    
    /**
     * Index 0 picks one colour and any other index picks the other; that colour serves as both the
     * initial and the unfocused colour, with padding 0.
     */
    public static final BaseTheme createStyle(final int n) {
        final int n2 = (n == 0) ? 12580861 : 10023418;
        return new ThemeStyle(n2, 0, n2);
    }
    
    public static final LabelItem createLabel(final int n, final LabelStyle labelStyle) {
        return createLabelText(getString(n), labelStyle);
    }
    
    public static final LabelItem createLabelText(final String s, final LabelStyle labelStyle) {
        return new LabelItem(new TextLabel(getFont(2), s), labelStyle);
    }
    
    /**
     * A header button with the light ThemeColors; as an ImageItem it switches to font 0 in state
     * 1.
     */
    public static final Button createHeaderItem() {
        final Button button = new ImageItem(getFont(2), " ");
        button.setStyle(new ThemeColors(true));
        return button;
    }
    
    public static final Button createMenuItem(final int textId, final int id, final Listener listener) {
        return createMenuItemText(getString(textId), id, listener);
    }
    
    public static final Button createMenuItemText(final String text, final int userData, final Listener commandListener) {
        final Button button = new ResizableItem(getFont(2), text);
        button.setId(userData);
        if (commandListener != null) {
            button.setListener(commandListener);
        }
        button.setStyle(createDefaultTheme());
        // The width is 70% of the screen but at least 109: a 240-pixel screen gives 168, and a
        // 128-pixel screen gives 89, which is raised to 109. ResizableItem.setSize ignores these
        // arguments and works out the same values itself.
        button.setSize(Math.max(DeviceCaps.screenWidth * 7 / 10, 109), button.getHeight() + button.getStyle().getPadding());
        return button;
    }
    
    public static final EditableField createField(final int id, final int maxLength, final byte inputType, final int textId) {
        return createFieldText(id, maxLength, inputType, getString(textId));
    }
    
    /**
     * Each field gets the shared d.png icon, a label in the default ThemeColors, and the status
     * bar as its listener.
     */
    public static final EditableField createFieldText(final int id, final int maxLength, final byte inputType, final String text) {
        final EditableField editableField = new EditableField(getFont(2), null, maxLength, inputType, true);
        editableField.setId(id);
        editableField.setIcon(createIconImage());
        editableField.setLabel(createLabelText(text, new ThemeColors()));
        editableField.setListener(GameApp.instance.statusBar);
        return editableField;
    }
    
    public static final Banner createIconImage() {
        return new ImageSprite("/online/d.png");
    }
    
    public static final TransferProgressForm getTitleBar() {
        return GameApp.instance.titleBar;
    }
    
    public static final ScreenStack getDisplay() {
        return GameApp.instance.display;
    }
    
    public static final byte getDifficulty() {
        return GameApp.difficulty;
    }
    
    public static final void setDifficulty(final byte difficulty) {
        GameApp.difficulty = difficulty;
    }
    
    protected static final boolean isSecondaryMode() {
        return GameApp.secondaryMode;
    }
    
    protected static final void setSecondaryMode(final boolean secondaryMode) {
        GameApp.secondaryMode = secondaryMode;
    }
    
    /**
     * Triggers the lazy profile load first; the record returned may be a blank one that is not in
     * the list.
     */
    public static final CustomerRecord getCurrentProfile() {
        ensureLoaded();
        return GameApp.currentProfile;
    }
    
    /**
     * A bad index gives null, not an exception; for example, n = 10 on a 3-entry list returns
     * null.
     */
    public static final CustomerRecord getProfile(final int n) {
        ensureLoaded();
        CustomerRecord customerRecord = null;
        try {
            customerRecord = GameApp.profiles[n];
        }
        catch (Exception ex) {}
        return customerRecord;
    }
    
    /**
     * Returns the first entry whose id matches, or null if none does.
     */
    public static final CustomerRecord findProfile(final int id) {
        ensureLoaded();
        for (byte b = 0; b < GameApp.profiles.length; ++b) {
            if (GameApp.profiles[b].getId() == id) {
                return GameApp.profiles[b];
            }
        }
        return null;
    }
    
    public static final CustomerRecord[] getProfiles() {
        ensureLoaded();
        return GameApp.profiles;
    }
    
    /**
     * A negative n stores a new blank record as current instead of a list entry; either way the
     * list is written out at once.
     */
    public static final void selectProfile(final int n) {
        if (n < 0 || n > GameApp.profiles.length) {
            GameApp.currentProfile = new CustomerRecord();
        }
        else {
            GameApp.currentProfile = GameApp.profiles[n];
        }
        persist();
    }
    
    /**
     * Unlike the other lookups it does not call ensureLoaded, so the list must already be loaded.
     */
    public static final boolean selectProfileById(final int id) {
        for (byte b = 0; b < GameApp.profiles.length; ++b) {
            if (GameApp.profiles[b].getId() == id) {
                selectProfile(b);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Keeps only profiles that have a server id, then trims the result to that count. With three
     * profiles where the second has none, the result holds the first and third ids. Returns null
     * only if the list is still null after loading.
     */
    public static final int[] getSavedProfileIds() {
        ensureLoaded();
        if (GameApp.profiles != null) {
            byte b = 0;
            final int[] array = new int[GameApp.profiles.length];
            for (byte b2 = 0; b2 < GameApp.profiles.length; ++b2) {
                if (GameApp.profiles[b2].hasServerId()) {
                    array[b++] = GameApp.profiles[b2].getId();
                }
            }
            final int[] array2 = new int[b];
            System.arraycopy(array, 0, array2, 0, b);
            return array2;
        }
        return null;
    }
    
    /**
     * -1 stands for no current profile.
     */
    public static final void writeSave(final DataOutputStream dataOutputStream) throws IOException {
        writeSaveData(dataOutputStream, (GameApp.currentProfile == null) ? -1 : GameApp.currentProfile.getId());
    }
    
    // Each field is preceded by its tag byte; parseSave reads the same tags back.
    public static final void writeSaveData(final DataOutputStream dataOutputStream, final int profileId) throws IOException {
        dataOutputStream.write(GameApp.HEADER);
        dataOutputStream.writeByte(131);
        dataOutputStream.writeUTF("0.0.31");
        dataOutputStream.writeByte(128);
        dataOutputStream.writeUTF(GameApp.playerName);
        dataOutputStream.writeByte(133);
        dataOutputStream.writeInt(profileId);
        dataOutputStream.writeByte(130);
        dataOutputStream.writeByte(GameApp.slot);
        dataOutputStream.writeByte(129);
        dataOutputStream.writeUTF(DateUtil.getClientId());
        dataOutputStream.writeByte(138);
        dataOutputStream.writeLong(System.currentTimeMillis());
        // PageCache writes its own section between the fixed fields and the list of saved ids.
        PageCache.writeEnvelope(dataOutputStream);
        final int[] savedProfileIds = getSavedProfileIds();
        // The saved-id section, tag 139, is left out entirely when no profile has a server id.
        if (savedProfileIds != null && savedProfileIds.length > 0) {
            dataOutputStream.writeByte(139);
            dataOutputStream.writeByte(savedProfileIds.length);
            for (byte b = 0; b < savedProfileIds.length; ++b) {
                dataOutputStream.writeInt(savedProfileIds[b]);
            }
        }
        // Tag 135 closes the block.
        dataOutputStream.writeByte(135);
    }
    
    /**
     * Reads tag bytes until the data runs out and stores each value under its tag as a Byte key.
     * Tags come back as signed bytes, so a written 133 reads as -123. An unknown tag is skipped as
     * a single byte, and an EOFException ends parsing with whatever was stored so far.
     */
    public static final Hashtable parseSave(final byte[] array) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        final Hashtable<Byte, Object> hashtable = new Hashtable<Byte, Object>();
        try {
            while (dataInputStream.available() > 0) {
                final byte b = dataInputStream.readByte();
                switch (b) {
                    case -128:
                    case -124: {
                        hashtable.put(new Byte(b), new Short(dataInputStream.readShort()));
                        continue;
                    }
                    case -127:
                    case -125:
                    case -122: {
                        hashtable.put(new Byte(b), dataInputStream.readUTF());
                        continue;
                    }
                    case -126: {
                        hashtable.put(new Byte(b), new Byte(dataInputStream.readByte()));
                        continue;
                    }
                    case -123: {
                        hashtable.put(new Byte(b), new Integer(dataInputStream.readInt()));
                        continue;
                    }
                    case -121: {
                        // StreamLoader reads the value from the stream itself, and the table gets
                        // its data.
                        final StreamLoader streamLoader = new StreamLoader();
                        streamLoader.read(dataInputStream);
                        hashtable.put(new Byte(b), streamLoader.getData());
                        continue;
                    }
                    // These records go straight into PageCache instead of the table.
                    case -120: {
                        PageCache.importRecords(dataInputStream);
                        continue;
                    }
                    // Each entry is an int profile id followed by a long server time; the list is
                    // written out once, after the loop.
                    case -117: {
                        for (byte count = dataInputStream.readByte(), i = 0; i < count; ++i) {
                            // A profile no longer in the list skips its timestamp.
                            final CustomerRecord profile = findProfile(dataInputStream.readInt());
                            final long timestamp = dataInputStream.readLong();
                            if (profile != null) {
                                profile.setServerTime(timestamp);
                            }
                        }
                        persist();
                        continue;
                    }
                    default: {
                        continue;
                    }
                }
            }
        }
        catch (EOFException ex) {}
        return hashtable;
    }
    
    /**
     * Does nothing once profiles is set. If the read fails, a list that was never set becomes
     * empty; a half-read list has its null slots dropped, with i-- rechecking the slot that
     * removeProfile shifted down, and the cleaned list is written back.
     */
    private static final void ensureLoaded() {
        if (GameApp.profiles == null) {
            try {
                DateUtil.loadRecord("no", 1, new ProfileReader());
            }
            catch (Exception ex) {
                if (GameApp.profiles == null) {
                    GameApp.profiles = new CustomerRecord[0];
                }
                else {
                    // Drop the entries that could not be read.
                    for (int i = 0; i < GameApp.profiles.length; ++i) {
                        if (GameApp.profiles[i] == null) {
                            removeProfile(i--, false);
                        }
                    }
                }
                persist();
            }
        }
    }
    
    /**
     * Replaces an entry with the same id in place, or else appends the record; either way the
     * saved record becomes current and the list is written. Adding a new record when 10 are stored
     * throws ArrayStoreException and changes nothing.
     */
    public static final void saveProfile(final CustomerRecord customerRecord) {
        ensureLoaded();
        for (byte b = 0; b < GameApp.profiles.length; ++b) {
            if (GameApp.profiles[b].getId() == customerRecord.getId()) {
                GameApp.profiles[b] = customerRecord;
                selectProfile(b);
                persist();
                return;
            }
        }
        if (GameApp.profiles.length == 10) {
            throw new ArrayStoreException();
        }
        final CustomerRecord[] profiles = GameApp.profiles;
        // Grows by copying into an array one longer; for example, 3 entries become 4, with the new
        // record at index 3.
        GameApp.profiles = new CustomerRecord[GameApp.profiles.length + 1];
        System.arraycopy(profiles, 0, GameApp.profiles, 0, profiles.length);
        GameApp.profiles[GameApp.profiles.length - 1] = customerRecord;
        selectProfile(GameApp.profiles.length - 1);
        persist();
    }
    
    /**
     * Shifts later entries left, then copies all but the last slot into a shorter array, and finds
     * the current profile again by id. Removing B from [A, B, C] while B is current gives [A, C],
     * index -1 and a new blank current record; removing A while B is current keeps B.
     */
    public static final void removeProfile(final int index, final boolean save) {
        for (int i = index; i < GameApp.profiles.length - 1; ++i) {
            GameApp.profiles[i] = GameApp.profiles[i + 1];
        }
        final CustomerRecord[] profiles = GameApp.profiles;
        GameApp.profiles = new CustomerRecord[profiles.length - 1];
        System.arraycopy(profiles, 0, GameApp.profiles, 0, GameApp.profiles.length);
        selectProfile(findCurrentIndex());
        if (save) {
            persist();
        }
    }
    
    // Index of the current profile in the profile list, or -1.
    private static final byte findCurrentIndex() {
        for (byte b = 0; b < GameApp.profiles.length; ++b) {
            if (GameApp.profiles[b] != null && GameApp.profiles[b].getId() == GameApp.currentProfile.getId()) {
                return b;
            }
        }
        return -1;
    }
    
    /**
     * Any failure is swallowed, and callers get no signal.
     */
    public static final void persist() {
        try {
            DateUtil.saveRecord("no", 1, new ProfileWriter());
        }
        catch (Exception ex) {}
    }
    
    /**
     * When a list exists, the header label shows the current profile's name; otherwise the screen
     * offers only items 3 and 4. handleEvent handles item tags 0 to 4, and the help item (tag 2)
     * appears only when difficulty is not 2.
     */
    private static final MenuScreen buildProfileScreen() {
        final MenuScreen menuScreen = new MenuScreen(10);
        menuScreen.setId(115);
        final BitmapFont font = getFont(2);
        final Label command = new Label(font);
        if (GameApp.profiles == null) {
            command.setText(getString(65));
            menuScreen.addItem(command);
            menuScreen.addItem(createMenuItem(67, 3, GameApp.instance));
            menuScreen.addItem(createMenuItem(59, 4, GameApp.instance));
        }
        else {
            command.setText(getString(68) + ": " + getCurrentProfile().getName());
            menuScreen.addItem(command);
            menuScreen.addItem(createMenuItem(63, 0, GameApp.instance));
            menuScreen.addItem(createMenuItem(64, 1, GameApp.instance));
            menuScreen.addItem(createMenuItem(59, 4, GameApp.instance));
        }
        // Made non-focusable so focus skips the header label.
        command.setFocusable(false);
        if (getDifficulty() != 2) {
            menuScreen.addItem(createMenuItem(83, 2, GameApp.instance));
        }
        return menuScreen;
    }
    
    /**
     * Type 7 events map item tags to screens: profile-screen tags 0 to 4 and main-menu tags 6 to
     * 9, while tags 10 and -123 leave through closeAndReturn. Type 2 events carry a key code in
     * data.
     */
    public final void handleEvent(final Event formEvent) {
        final int sourceId = formEvent.source.getId();
        switch (formEvent.type) {
            case 7: {
                switch (sourceId) {
                    case 10:
                    case -123: {
                        closeAndReturn();
                        break;
                    }
                    case 0: {
                        try {
                            // The second argument, 115 or 100, is the screen the target goes back
                            // to.
                            navigateIfIdle(114, 115);
                            break;
                        }
                        catch (Exception ex) {
                            break;
                        }
                    }
                    case 1: {
                        navigateIfIdle(102, 115);
                        break;
                    }
                    case 6: {
                        // Goes back to the profile screen when secondary mode is set, and to the
                        // main menu otherwise.
                        navigateIfIdle(102, isSecondaryMode() ? 115 : 100);
                        break;
                    }
                    case 3: {
                        navigateIfIdle(101, 115);
                        break;
                    }
                    case 4: {
                        navigateIfIdle(105, 115);
                        break;
                    }
                    case 2: {
                        navigateIfIdle(116, 115);
                        break;
                    }
                    case 7: {
                        navigateIfIdle(114, 100);
                        break;
                    }
                    case 8: {
                        navigateIfIdle(117, 100);
                        break;
                    }
                    case 9: {
                        navigateIfIdle(106, 100);
                        break;
                    }
                }
                break;
            }
            case 2: {
                final int keyCode = (int)formEvent.data;
                switch (sourceId) {
                    // Tag 5 is the message screen's label; these keys return to the option menu,
                    // screen 106.
                    case 5: {
                        switch (keyCode) {
                            case 8:
                            case 53:
                            case 16711681:
                            case 16711682:
                            case 16711683:
                            case 16711685: {
                                navigate(106);
                                break;
                            }
                        }
                        break;
                    }
                    // Main-menu items close the front end on these three keys.
                    case 10:
                    case 9:
                    case 8:
                    case 7:
                    case 6: {
                        switch ((int)formEvent.data) {
                            case 16711682:
                            case 16711683:
                            case 16711685: {
                                closeAndReturn();
                                break;
                            }
                        }
                        break;
                    }
                    // Any other source is cast to Button and fires action 8 on the same three
                    // keys.
                    default: {
                        switch (keyCode) {
                            case 16711682:
                            case 16711683:
                            case 16711685: {
                                ((Button)formEvent.source).fireAction(8);
                                break;
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    }
    
    /**
     * One command fills the screen with the centred text. Tag 5 routes its keys to handleEvent,
     * and back screen 106 is the option menu.
     */
    private static final MenuScreen createMessageScreen(final String text) {
        final MenuScreen menuScreen = new MenuScreen(1, new BorderLayout());
        menuScreen.setBackScreenId(106);
        final Label command = new Label(getFont(2));
        command.setId(5);
        command.setListener(GameApp.instance);
        command.setSize(32767, 32767);
        command.setScrollBar(createBlankItem());
        command.setText(text);
        // Starts the text at its top.
        command.setScrollOffset(0);
        menuScreen.add(command, "CENTER");
        return menuScreen;
    }
    
    /**
     * Items get tags 6 to 10 with labels 29, 35, 33, 42 and 7. Item 2 (tag 8, which opens the
     * feed) switches to level 1 colours when hasUnreadFeed is true.
     */
    private static final MenuScreen buildMainMenu() {
        final MenuScreen menuScreen = new MenuScreen(10);
        final byte[] array = { 29, 35, 33, 42, 7 };
        byte n = 6;
        byte b = 0;
        // Pairs tag n with array[b], so tag 6 gets string 29 and tag 10 gets string 7.
        while (n <= 10) {
            menuScreen.addItem(createMenuItem(array[b++], n, GameApp.instance));
            ++n;
        }
        if (FeedScreen.hasUnreadFeed()) {
            menuScreen.getItem(2).setStyle(createThemeLevel(1));
        }
        return menuScreen;
    }
    
    /**
     * Used by ProfileReader, which installs the array before reading records, so a failed read can
     * leave null slots.
     */
    static CustomerRecord[] setProfiles(final CustomerRecord[] array) {
        return GameApp.profiles = array;
    }
    
    static CustomerRecord[] getProfileArray() {
        return GameApp.profiles;
    }
    
    static CustomerRecord setCurrentProfile(CustomerRecord currentProfile) {
        GameApp.currentProfile = currentProfile;
        return currentProfile;
    }
    
    /**
     * Lets ProfileWriter store the current index, which is -1 when the current record is not in
     * the list.
     */
    static byte getCurrentIndex() {
        return findCurrentIndex();
    }
    
    static {
        // Having a blank current record from the start lets findCurrentIndex and writeSave read
        // its id before any profile is chosen.
        GameApp.currentProfile = new CustomerRecord();
        GameApp.slot = 0;
        GameApp.difficulty = 0;
        try {
            // Any failure while setting up the store is ignored.
            DateUtil.initStore("no", 13);
        }
        catch (Exception ex) {}
    }
}
