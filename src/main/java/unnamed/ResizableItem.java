/*
 * A menu button whose font follows its state like ImageItem's, and whose label scrolls only while
 * it has focus.
 */
package unnamed;

final class ResizableItem extends Button
{
    ResizableItem(final BitmapFont font, final String text) {
        super(font, text);
    }
    
    @Override
    protected final void onStateChanged(final int state) {
        super.onStateChanged(state);
        switch (state) {
            case 1: {
                this.setFont(GameApp.getFont(0));
                break;
            }
            default: {
                this.setFont(GameApp.getFont(2));
                break;
            }
        }
    }
    
    @Override
    public final void onFocusChanged(final boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        if (hasFocus) {
            // Uses scroll mode 2 while focused; on losing focus it returns to mode 1 and offset 0,
            // so the text shows from its start.
            this.label.setScrollMode((byte)2);
        }
        else {
            this.label.setScrollMode((byte)1);
            this.label.setTextOffset(0);
        }
    }
    
    // The requested size is ignored; the width follows the screen width.
    @Override
    public final void setSize(final int width, final int height) {
        // Does nothing until the label exists. After that, the width is max(70% of screen width,
        // 109) and the height is the label's height plus the style's padding, or plus 0 without a
        // style.
        if (this.label != null) {
            super.setSize(Math.max(DeviceCaps.screenWidth * 7 / 10, 109), this.label.getHeight() + ((this.getStyle() == null) ? 0 : this.getStyle().getPadding()));
        }
    }
}
