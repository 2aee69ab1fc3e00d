/*
 * A style that uses one fixed colour for both primary and secondary in state 1, and the
 * constructor's color in every other state. Its applyState does not call super.applyState.
 */
package unnamed;

final class ThemeStyle extends BaseTheme
{
    private final int color;
    
    ThemeStyle(final int initialColor, final int padding, final int color) {
        super(initialColor, padding);
        this.color = color;
    }
    
    @Override
    public final void applyState(final int state) {
        switch (state) {
            case 1: {
                this.setPrimaryColor(9491932);
                this.setSecondaryColor(9491932);
                break;
            }
            default: {
                this.setPrimaryColor(this.color);
                this.setSecondaryColor(this.color);
                break;
            }
        }
    }
}
