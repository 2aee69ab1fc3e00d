/*
 * Message screen laid out from top to bottom: a heading (MessageHeader), a bordered frame holding
 * a scrollable TitleScreen with the text and items, and a button at the bottom center. Key,
 * visibility and pointer events are passed on to the content. A touch on the button becomes a
 * fixed key press.
 */
package unnamed;

import screens.GameMIDlet;

public final class MessageScreen extends SpriteGroup
        implements FinishListener, PointerListener, ScreenLifecycle {
    private final TitleScreen content;
    private final BorderFrame frame;
    private final MessageHeader header;
    private final MenuButton button;

    public MessageScreen(int screenId, String text, String heading, boolean keepStyle, Banner[] items) {
        super(5);
        this.frame = new BorderFrame();
        this.add(this.frame);
        this.frame.setContent(new TileFill(133417));
        this.header = new MessageHeader();
        this.header.setMessage(heading, 550);
        this.header.setAlignment(17);
        this.add(this.header);
        this.content = new TitleScreen(screenId, GameMIDlet.getFontById(8), text, keepStyle, items);
        // Without keepStyle, the content takes the game's scroll bar track and thumb instead of
        // its own.
        if (!keepStyle) {
            this.content.setScrollTrack(GameMIDlet.createSplashStyle());
            this.content.setScrollThumb(GameMIDlet.createDefaultStyle());
        }

        this.add(this.content);
        this.button = new MenuButton(1);
        // The button is shown pressed from the start.
        this.button.setPressed(true);
        this.add(this.button);
        this.layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
    }

    public final void keyPressed(int keyCode) {
        this.content.handleKey(keyCode);
    }

    public final void keyReleased(int keyCode) {
        this.content.handleKeyRelease(keyCode);
    }

    public final void showNotify(boolean wasPaused) {
        this.content.onShow(wasPaused);
    }

    public final void hideNotify(boolean wasPaused) {
        this.content.onHide(wasPaused);
    }

    public final void sizeChanged(int width, int height) {
        this.layout(width, height);
    }

    public final void layout(int width, int height) {
        super.layout(width, height);
        header.setAnchor(width >> 1, 0);
        // The frame starts 7 px below the heading.
        frame.setPosition(0, header.getY() + header.getHeight() + 7);
        // The frame fills the height left between the heading and the button, so the button must
        // already have its size.
        frame.layout(width, height - this.frame.getY() - this.button.getHeight());
        this.button.setPosition(width - this.button.getWidth() >> 1, height - this.button.getHeight());
        // The content fills the frame's inner bounds, offset from the frame's position.
        Rect inner = frame.getInnerBounds();
        content.setPosition(frame.getX() + inner.x, frame.getY() + inner.y);
        content.layout(inner.width, inner.height);
    }

    public final void onPointerDragged(int x, int y) {
        if (this.content.containsPoint(x, y)) {
            this.content.pointerDragged(x, y);
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (this.content.containsPoint(x, y)) {
            this.content.handlePointer(x, y);
        } else if (this.button.containsPoint(x, y)) {
            // A touch on the button is treated as this key code, which the content handles the
            // same as a real key.
            this.keyPressed(16711685);
        }
    }

    public final void onPointerReleased(int x, int y) {
        if (this.content.containsPoint(x, y)) {
            this.content.pointerReleased(x, y);
        }
    }
}
