/*
 * Picks label colours from paired tables indexed by level, so level must be 0 or 1, and applyState
 * reads that level's entry for each state. The constructor starts with level 0's normal line
 * colour and padding 5, then setLevel reapplies the current state so a level change shows at once.
 * GameApp uses level 1 to mark the main menu's feed item.
 */
package unnamed;

final class LevelTheme extends BaseTheme
{
    private static final int[] pressedLineColors;
    private static final int[] pressedFillColors;
    private static final int[] focusLineColors;
    private static final int[] focusFillColors;
    private static final int[] errorColors;
    private static final int[] disabledColors;
    private static final int[] normalLineColors;
    private static final int[] normalFillColors;
    private byte level;
    
    public LevelTheme() {
        this(0);
    }
    
    public LevelTheme(final int level) {
        super(8487297, 5);
        this.setLevel(level);
    }
    
    public final void setLevel(final int level) {
        this.level = (byte)level;
        this.applyState(this.getState());
    }
    
    @Override
    public final void applyState(final int state) {
        super.applyState(state);
        // States 3 and 4 set only the primary colour; state 0 and any unlisted state fall through
        // to the normal pair.
        switch (state) {
            case 1: {
                this.setPrimaryColor(LevelTheme.focusLineColors[this.level]);
                this.setSecondaryColor(LevelTheme.focusFillColors[this.level]);
                break;
            }
            case 2: {
                this.setPrimaryColor(LevelTheme.pressedLineColors[this.level]);
                this.setSecondaryColor(LevelTheme.pressedFillColors[this.level]);
                break;
            }
            case 3: {
                this.setPrimaryColor(LevelTheme.disabledColors[this.level]);
                break;
            }
            case 4: {
                this.setPrimaryColor(LevelTheme.errorColors[this.level]);
                break;
            }
            default: {
                this.setPrimaryColor(LevelTheme.normalLineColors[this.level]);
                this.setSecondaryColor(LevelTheme.normalFillColors[this.level]);
                break;
            }
        }
    }
    
    @Override
    public final LabelStyle copy() {
        // The copy keeps the level, but its state starts over from the constructor.
        return new LevelTheme(this.level);
    }
    
    static {
        pressedLineColors = new int[] { 16198, 15629056 };
        pressedFillColors = new int[] { 230290, 16751360 };
        focusLineColors = new int[] { 230290, 16751360 };
        focusFillColors = new int[] { 8241095, 16761600 };
        errorColors = new int[] { 16711680, 255 };
        disabledColors = new int[] { 11184640, 43690 };
        normalLineColors = new int[] { 8487297, 16761600 };
        normalFillColors = new int[] { 12500670, 16767563 };
    }
}
