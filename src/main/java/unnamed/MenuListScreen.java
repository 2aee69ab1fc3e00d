/*
 * Menu screen with an optional title above a vertical list of MenuButtons run by an ScrollMenu.
 * Labels may be given as string ids or as strings. The constructors chain down to the String[]
 * form. Keys and pointer events go to the menu. When the screen is hidden and still enabled, sound
 * 10 starts if nothing is playing.
 */
package unnamed;

import screens.GameMIDlet;

public class MenuListScreen extends SpriteGroup
    implements FinishListener, PointerListener, ScreenLifecycle{
    private final ScrollMenu menu;
    private final MessageHeader title;

    public MenuListScreen(int menuId, int[] labels, int title) {
        // A negative title id means no title.
        this(menuId, labels, title >= 0 ? GameMIDlet.getString(title) : null);
    }

    public MenuListScreen(int menuId, int[] labels, String title) {
        this(menuId, toStrings(labels), title);
    }

    public MenuListScreen(int menuId, String[] labels, String title) {
        super(10);
        Banner[] menuItems = new Banner[labels.length];

        byte i;
        for(i = 0; i < menuItems.length; ++i) {
            // One MenuButton per label, in label order.
            menuItems[i] = new MenuButton(labels[i]);
        }

        this.title = new MessageHeader();
        if (title != null) {
            this.title.setMessage(title, 550);
        }

        this.add(this.title);
        // The menu is passed the items with 8, 0 and the last label index. Its instance is only
        // known here, so the buttons are linked to it in the next loop.
        menu = new ScrollMenu((GameMIDlet)GameMIDlet.midlet, menuId, menuItems, 8, 0, labels.length - 1, null);

        for(i = 0; i < menuItems.length; ++i) {
            ((MenuButton)menuItems[i]).setMenuListener(menu);
        }

        this.add(menu);
        this.layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
    }

    /**
     * Resolves each string id through GameMIDlet.getString, keeping the order.
     */
    private static final String[] toStrings(int[] ids) {
        String[] strings = new String[ids.length];

        for(short i = 0; i < strings.length; ++i) {
            strings[i] = GameMIDlet.getString(ids[i]);
        }

        return strings;
    }

    public final Banner getItem(int i) {
        return menu.get(i);
    }

    public final void selectItem(int id) {
        menu.selectIndex(id);
    }

    public final void setBackIndex(int i) {
        // Forwards the value to the menu's setBackIndex.
        menu.setBackIndex(i);
    }

    public final void keyPressed(int keyCode) {
        menu.handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        // Key release is forwarded to the menu's pageDown.
        menu.pageDown(keyCode);
    }

    public final void hideNotify(boolean wasPaused) {
    }

    public final void showNotify(boolean wasPaused) {
        if (enabled && !SoundPlayer.isPlaying()) {
            SoundPlayer.play(10, -1);
        }
    }

    public final void sizeChanged(int width, int height) {
        this.layout(width, height);
    }

    public final void layout(int width, int height) {
        super.layout(width, height);
        if (this.title != null) {
            // The title is centered horizontally, 7 px from the top.
            this.title.setPosition(width / 2 - this.title.getWidth() / 2, 7);
        }

        // Space reserved for the title: its height plus 7 px above and 7 px below.
        int titleSpace = title.getHeight() + 14;
        menu.layout(width, this.title == null ? height : height - titleSpace);
        // The menu is positioned only when it is shorter than the screen; otherwise it keeps its
        // previous position.
        if (menu.getHeight() < this.getHeight()) {
            if (this.title == null) {
                this.menu.setPosition(this.getWidth() - this.menu.getWidth() >> 1, this.getWidth() - this.menu.getHeight() >> 1);
            } else {
                this.menu.setPosition(this.getWidth() - this.menu.getWidth() >> 1, titleSpace);
            }
        }
    }

    /**
     * Controls only whether showNotify may start the sound.
     */
    private boolean enabled = true;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void onPointerDragged(int x, int y) {
        this.menu.onDrag(x, y);
    }

    public final void onPointerPressed(int x, int y) {
        this.menu.onPress(x, y);
    }

    public final void onPointerReleased(int x, int y) {
        this.menu.onRelease(x, y);
    }
}
