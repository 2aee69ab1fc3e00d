package unnamed;

/**
 * State 1 switches the label to font 0. Every other state restores font 2.
 */
final class ImageItem extends Button
{
    ImageItem(final BitmapFont bitmapFont, final String s) {
        super(bitmapFont, s);
    }
    
    @Override
    protected final void onStateChanged(final int index) {
        super.onStateChanged(index);
        switch (index) {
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
}
