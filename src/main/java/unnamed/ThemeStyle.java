package unnamed;

/**
 * State 1 uses a fixed colour for both colours. Every other state uses the colour given to the
 * constructor.
 */
final class ThemeStyle extends BaseTheme
{
    private final int color;
    
    ThemeStyle(final int n, final int n2, final int color) {
        super(n, n2);
        this.color = color;
    }
    
    @Override
    public final void applyState(final int index) {
        switch (index) {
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
