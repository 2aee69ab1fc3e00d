package unnamed;

/**
 * Scrollable text page: a WrappedLabel that scrolls vertically by keys (while held) and by dragging,
 * with a scroll bar (track and thumb) at the right edge.
 */
public class BaseScreen extends SpriteGroup {
    /** Set when the page keeps its own style; subclasses then treat any tap as a confirm. */
    protected boolean secondaryMode;
    private final WrappedLabel content;
    private Banner track;
    private Banner thumb;
    private int scroll;
    /** -1 up, 1 down, 0 still: set while a scroll key is held. */
    private int direction;
    /** Key scrolling speed: one page height per second. */
    private final Ticker scroller = new Ticker();
    private int lastPointerY;

    public BaseScreen(WrappedLabel content) {
        super(3);
        this.content = content;
        add(content);
    }

    public final void setSecondaryMode(boolean secondaryMode) {
        this.secondaryMode = secondaryMode;
    }

    /** Scroll bar track; replaces the previous one. */
    public final void setScrollTrack(Banner track) {
        if (this.track != null) {
            remove(this.track);
        }
        this.track = track;
        add(track);
        layout(getWidth(), getHeight());
    }

    /** Scroll bar thumb; replaces the previous one. */
    public final void setScrollThumb(Banner thumb) {
        if (this.thumb != null) {
            remove(this.thumb);
        }
        this.thumb = thumb;
        add(thumb);
        layout(getWidth(), getHeight());
    }

    public void layout(int width, int height) {
        super.layout(width, height);
        scroller.setSpeed(height);
        final int barWidth = track != null ? track.getWidth() : 0;
        content.layout(width - barWidth, 0);
        content.layout(width - barWidth, content.getTextHeight());
        if (track != null) {
            track.setPosition(width - barWidth, 0);
            track.layout(barWidth, height);
        }
        setSelectedIndex(scroll);
    }

    /** Scrolls to pixel row index of the text (0 is the top). */
    public final void setSelectedIndex(int index) {
        final int textHeight = content.getHeight();
        scroll = MathUtil.clamp(index, 0, MathUtil.max(0, textHeight - getHeight()));
        content.setPosition(0, -scroll);
        if (thumb != null && textHeight > 0) {
            thumb.setPosition(getWidth() - thumb.getWidth(), scroll * getHeight() / textHeight);
            thumb.layout(thumb.getWidth(), MathUtil.min(getHeight(), getHeight() * getHeight() / textHeight));
        }
    }

    public void update(int delta) {
        super.update(delta);
        if (direction != 0) {
            setSelectedIndex(scroll + direction * scroller.step(delta));
        }
    }

    /** Key press: up (1 or '2') and down (6 or '8') scroll until the key is released. */
    public void handleKey(int key) {
        switch (key) {
            case 1:
            case 50:
                direction = -1;
                break;
            case 6:
            case 56:
                direction = 1;
                break;
        }
    }

    /** Key release: stops the scrolling. */
    public final void handleKeyRelease(int key) {
        direction = 0;
    }

    /** Pointer press. */
    public void handlePointer(int x, int y) {
        lastPointerY = y;
    }

    public final void pointerDragged(int x, int y) {
        setSelectedIndex(scroll + lastPointerY - y);
        lastPointerY = y;
    }

    /** The page stays where the drag left it. */
    public final void pointerReleased(int x, int y) {
    }
}
