/*
 * Base screen for the front end's menus. It draws a tiled strip from t.png along the top and a
 * fill below it, then the items, and content starts below the strip because top is set to the
 * strip's height. Each instance listens to the title bar's cancel button from construction until
 * dispose, and activateSelected sends it to backScreenId when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends Screen implements Listener
{
    private final TileFill titleIcon;
    private final TileFill titleLabel;
    protected int backScreenId;
    
    protected MenuScreen(final int n) {
        this(n, new Layout((byte)1));
    }
    
    protected MenuScreen(final int n, final LayoutBase layoutBase) {
        super(n, layoutBase);
        this.backScreenId = -1;
        this.titleIcon = new TileFill(new ImageSprite("/online/t.png"));
        this.titleIcon.setSize(0, this.titleIcon.getImage().getHeight());
        this.top = this.titleIcon.getHeight();
        (this.titleLabel = new TileFill(16777215)).setPosition(0, this.titleIcon.getHeight());
        this.setScrollBar(GameApp.createBlankItem());
        // Paired with removeListener in dispose, so a disposed screen does not stay registered.
        GameApp.getTitleBar().cancelButton.setListener(this);
    }
    
    @Override
    public final void setLayout(final LayoutBase layout) {
        super.setLayout(layout);
        // Only the default Layout gets scrolling and spacing; a BorderLayout, as used by message
        // screens, is left alone.
        if (layout instanceof Layout) {
            this.setScrollable(true);
            ((Layout)layout).horizontal.setXY(3, 4);
            ((Layout)layout).vertical.setXY(3, 13);
        }
    }
    
    @Override
    protected final void reset() {
        while (this.getItemCount() > 0) {
            this.removeItem(0, false);
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
        GameApp.getTitleBar().cancelButton.removeListener(this);
    }
    
    public final void setBackScreenId(final int backScreenId) {
        this.backScreenId = backScreenId;
    }
    
    @Override
    public void handleEvent(final Event formEvent) {
    }
    
    /**
     * A negative backScreenId, the default, does nothing.
     */
    protected void activateSelected() {
        if (this.backScreenId >= 0) {
            GameApp.navigate(this.backScreenId);
        }
    }
    
    @Override
    public void setSize(final int n, final int n2) {
        super.setSize(n, n2);
        this.titleIcon.setSize(n, this.titleIcon.getHeight());
        this.titleLabel.setSize(n, n2 - this.titleIcon.getHeight());
    }
    
    @Override
    protected void paint(final Graphics graphics) {
        this.titleIcon.draw(graphics);
        this.titleLabel.draw(graphics);
        super.paint(graphics);
    }
}
