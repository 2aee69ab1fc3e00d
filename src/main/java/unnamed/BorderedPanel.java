/*
 * Draws a bevelled scroll bar made of two TileFill children, a track and a thumb, inside an
 * OrientedPanel. The constructor sets the eight edge colours and the bar's thickness. setSize
 * stretches both children along the bar's length, and resizeBar sizes and places the thumb in
 * proportion to a visible range. paint draws edge lines around the children in a fixed order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BorderedPanel extends OrientedPanel {
    private final int outerColor;
    private final int fillColor;
    private final int highlightColor;
    private final int shadowColor;
    private final int frameColor;
    private final int thumbColor;
    private final int innerColor;
    private final int accentColor;

    public BorderedPanel(byte mode) {
        // Default palette for every edge and fill when only a mode is given.
        this(mode, 14658, 3774633, 1076857, 7135996, 11056, 7135996, 11596287, 15466495);
    }

    public BorderedPanel(byte mode, int outerColor, int fillColor, int highlightColor, int shadowColor,
            int frameColor, int thumbColor, int innerColor, int accentColor) {
        super(2, mode);
        this.outerColor = outerColor;
        this.fillColor = fillColor;
        this.highlightColor = highlightColor;
        this.shadowColor = shadowColor;
        this.frameColor = frameColor;
        this.thumbColor = thumbColor;
        this.innerColor = innerColor;
        this.accentColor = accentColor;

        // The track starts at (2,1) and the thumb at (1,1), leaving one or two pixels for the edge
        // lines that paint draws along the left side.
        track = new TileFill(fillColor);
        track.setPosition(2, 1);
        add(track);

        thumb = new TileFill(thumbColor);
        thumb.setPosition(1, 1);
        add(thumb);

        // Wider bar on touch screens
        int paddingWidth = DeviceCaps.getInstance().hasPointerEvents() ? 16 : 8;

        // With pointer events the thickness is 16, so mode 0 gets a 14 px thumb and a 13 px track;
        // otherwise 8 gives 6 and 5.
        switch (mode) {
            case 0:
                thumb.setSize(paddingWidth - 2, 0);
                track.setSize(paddingWidth - 3, 0);
                break;

            case 1:
                thumb.setSize(0, paddingWidth - 2);
                track.setSize(0, paddingWidth - 3);
                break;
        }

        // The preferred size is a square of the thickness; setSize later replaces the zero length
        // given above.
        preferredSize.setXY(paddingWidth, paddingWidth);
    }

    /**
     * Scales the thumb to the panel, where total must be nonzero. With current 10, height 100 and
     * total 50, the thumb is 10*100/50+1 = 21 px long, but never under 5, and starts at
     * offset*100/50.
     */
    public final void resizeBar(int current, int offset, int total) {
        switch (orientation) {
            case 0:
                thumb.setSize(thumb.getWidth(), Math.max(5, current * getHeight() / total + 1));
                thumb.setPosition(thumb.getX(), offset * getHeight() / total);
                break;

            case 1:
                // Same scaling as the other case, but along the width and the x position.
                thumb.setSize(Math.max(5, current * getWidth() / total + 1), thumb.getHeight());
                thumb.setPosition(offset * getWidth() / total, thumb.getY());
                break;
        }
    }

    /**
     * Keeps each child's thickness and sets its length to the panel's extent minus 2: with height
     * 120, case 0 makes thumb and track 118 px tall, while case 1 leaves the track one pixel
     * shorter than the thumb.
     */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        int barThickness = 2;

        switch (orientation) {
            case 0:
                thumb.setSize(thumb.getWidth(), height - barThickness);
                track.setSize(track.getWidth(), height - barThickness);
                break;

            case 1:
                thumb.setSize(width - barThickness, thumb.getHeight());
                track.setSize(width - barThickness - 1, track.getHeight());
                break;
        }
    }

    /**
     * The track's outer and shaded edges are drawn before super.paint, so the children paint over
     * them; the thumb's edges and the track's bottom line come after and stay on top.
     */
    protected void paint(Graphics graphics) {
        int originX = position.x;
        int originY = position.y;
        int innerX = originX + 1;
        int innerY = originY + 1;

        graphics.setColor(outerColor);
        graphics.drawRect(innerX, originY, track.getWidth(), 0);
        graphics.drawRect(originX, innerY, 0, track.getHeight() - 1);

        graphics.setColor(highlightColor);
        graphics.drawRect(originX + 2 + track.getWidth(), innerY, 0, track.getHeight() - 1);

        graphics.setColor(shadowColor);
        graphics.drawRect(innerX, innerY, 0, track.getHeight() - 1);
        super.paint(graphics);

        // The thumb's edges are placed from the panel origin plus the thumb's y offset that
        // resizeBar sets.
        int barY = originY + thumb.getY();

        graphics.setColor(innerColor);
        graphics.drawRect(innerX, barY + 1, thumb.getWidth(), thumb.getHeight() - 2);

        graphics.setColor(accentColor);
        graphics.drawRect(originX + 2, barY + 2, thumb.getWidth() - 1, thumb.getHeight() - 3);

        graphics.setColor(frameColor);
        graphics.drawRect(innerX, barY, thumb.getWidth() - 1, 0);
        graphics.drawRect(innerX, barY + thumb.getHeight(), thumb.getWidth(), 0);
        graphics.drawRect(originX, barY + 1, 0, thumb.getHeight() - 2);

        graphics.setColor(frameColor);
        graphics.drawRect(innerX + thumb.getWidth(), barY + 1, 0, thumb.getHeight() - 2);

        graphics.setColor(outerColor);
        graphics.drawRect(innerX, barY + thumb.getHeight() + 1, thumb.getWidth() - 1, 0);

        graphics.setColor(outerColor);
        graphics.drawRect(innerX, innerY + track.getHeight(), track.getWidth(), 0);
    }
}
