/*
 * TileFill that clips painting to its bounds shrunk by 2 px per side: 40x20 bounds at (x,y) paint
 * only 36x16 at (x+2,y+2).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class ClippedPanel extends TileFill {
    private final OnlineMenuScreen owner;

    ClippedPanel(OnlineMenuScreen owner, int color) {
        super(color);
        this.owner = owner;
    }

    protected final void paint(Graphics g) {
        Rect bounds = getBounds();
        bounds.x += 2;
        bounds.y += 2;
        bounds.width -= 4;
        bounds.height -= 4;
        g.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        super.paint(g);
    }
}
