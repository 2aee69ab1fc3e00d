/*
 * Label colours built on one of two base shades chosen by light, padding 7. The default state puts
 * that shade back as the secondary colour, and states 1 to 4 set fixed colours, with states 3 and
 * 4 setting only the primary colour. copy rebuilds from light, so the copy starts at the base
 * shade.
 */
package unnamed;

final class ThemeColors extends BaseTheme
{
    private final boolean light;
    
    public ThemeColors() {
        this(false);
    }
    
    public ThemeColors(final boolean light) {
        super(light ? 16777215 : 12500670, 7);
        this.light = light;
    }
    
    @Override
    public final void applyState(final int state) {
        super.applyState(state);
        switch (state) {
            case 1: {
                this.setPrimaryColor(213858);
                this.setSecondaryColor(8241095);
                break;
            }
            case 2: {
                this.setPrimaryColor(16198);
                this.setSecondaryColor(230290);
                break;
            }
            case 3: {
                this.setPrimaryColor(11184640);
                break;
            }
            case 4: {
                this.setPrimaryColor(16711680);
                break;
            }
            default: {
                this.setPrimaryColor(8487297);
                this.setSecondaryColor(this.light ? 16777215 : 12500670);
                break;
            }
        }
    }
    
    @Override
    public final LabelStyle copy() {
        return new ThemeColors(this.light);
    }
}
