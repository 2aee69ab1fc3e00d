/*
 * A button whose font follows its state: state 1 uses font slot 0, and every other state uses slot
 * 2, both taken from the live GameApp.
 */
package unnamed;

final class ImageItem extends Button
{
    ImageItem(final BitmapFont font, final String text) {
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
}
