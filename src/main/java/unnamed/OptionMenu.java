/*
 * A menu whose items 0 to 4 open screens 107 to 111, each returning to the option menu 106. Item 5
 * goes to screenId, or to 100 when screenId is negative.
 */
package unnamed;

class OptionMenu extends BaseMenu
{
    private final int screenId;
    private final GameApp app;
    
    OptionMenu(final GameApp app, final int[] itemStringKeys, final int cancelIndex, final int screenId) {
        super(itemStringKeys, cancelIndex);
        this.app = app;
        this.screenId = screenId;
    }
    
    @Override
    protected final void onItemSelected(final int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4: {
                GameApp.navigateIfIdle(n + 107, 106);
                break;
            }
            case 5: {
                GameApp.navigate((this.screenId >= 0) ? this.screenId : 100);
                break;
            }
        }
    }
}
