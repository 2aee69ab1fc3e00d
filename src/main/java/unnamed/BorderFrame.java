/*
 * Builds a resizable frame from nine shared border images: four corners, a centre piece at the top
 * middle and a copy at the bottom middle, and tiled strips filling the gaps between them, with the
 * content component fitted inside. The images are loaded once into static fields, and each frame
 * wraps its own sprites around them. layout places the corners and centre pieces first, because
 * the strip widths are measured between their edges. It then sizes the side strips and refits the
 * content to getInnerBounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A frame built from border images around a content component. */
public final class BorderFrame extends ComponentGroup
{
    private final TileFill leftEdge;

    private final TileFill rightEdge;

    /**
     * Placement in layout: topEdge runs along the top from the top centre piece to the top-right
     * corner, and bottomEdge along the top from the top-left corner to that centre piece. topBar
     * runs along the bottom from the bottom centre piece to the bottom-right corner, and bottomBar
     * along the bottom from the bottom-left corner to it.
     */
    private final TileFill topEdge;

    private final TileFill topBar;

    private final TileFill bottomEdge;

    private final TileFill bottomBar;

    private final ImageSprite topLeftCorner;

    private final ImageSprite topFill;

    private final ImageSprite topFillCopy;

    private final ImageSprite topRightCorner;

    private final ImageSprite bottomLeftCorner;

    private final ImageSprite bottomRightCorner;

    /**
     * The first constructor loads every static image, detected by this field being null, and each
     * frame then builds its own sprites from them.
     */
    private static ImageSprite topLeftImage;

    private static ImageSprite topEdgeImage;

    private static ImageSprite topRightImage;

    private static ImageSprite topFillImage;

    private static ImageSprite leftEdgeImage;

    private static ImageSprite rightEdgeImage;

    private static ImageSprite topBarImage;

    private static ImageSprite bottomLeftImage;

    private static ImageSprite bottomRightImage;

    /** Sets the content component and fits it inside the border. */
    public final void setContent(Banner content)
    {
        remove(this.content);
        this.content = content;
        if (content != null)
        {
            // The content goes in at index 0, ahead of the twelve border pieces in the child list.
            // It is sized to the inner bounds at once, so it need not wait for the next layout.
            insert(content, 0);
            fitContent();
        }
    }

    public BorderFrame()
    {
        super(13);
        if (topLeftImage == null)
        {
            leftEdgeImage = new ImageSprite("/border/left.png");
            rightEdgeImage = new ImageSprite("/border/right.png");
            topBarImage = new ImageSprite("/border/h_2.png");
            topEdgeImage = new ImageSprite("/border/h_0.png");
            topFillImage = new ImageSprite("/border/h_1.png");
            topLeftImage = new ImageSprite("/border/tl.png");
            bottomLeftImage = new ImageSprite("/border/bl.png");
            topRightImage = new ImageSprite("/border/tr.png");
            bottomRightImage = new ImageSprite("/border/br.png");
        }
        leftEdge = new TileFill(new ImageSprite(leftEdgeImage));
        // The width is fixed at one tile here; the height stays 0 until layout stretches it.
        leftEdge.layout(leftEdge.getImage().getWidth(), 0);
        this.add(leftEdge);

        topEdge = new TileFill(new ImageSprite(topBarImage));
        topEdge.layout(0, topEdge.getImage().getHeight());
        this.add(topEdge);

        rightEdge = new TileFill(new ImageSprite(rightEdgeImage));
        rightEdge.layout(rightEdge.getImage().getWidth(), 0);
        this.add(rightEdge);

        bottomEdge = new TileFill(new ImageSprite(topEdgeImage));
        bottomEdge.layout(0, bottomEdge.getImage().getHeight());
        this.add(bottomEdge);

        topBar = new TileFill(new ImageSprite((ImageSprite) topEdge.getImage()));
        topBar.layout(0, topBar.getImage().getHeight());
        this.add(topBar);

        bottomBar = new TileFill(new ImageSprite((ImageSprite) bottomEdge.getImage()));
        bottomBar.layout(0, bottomBar.getImage().getHeight());
        this.add(bottomBar);

        topFill = new ImageSprite(topFillImage);
        topFill.setAnchor(Graphics.TOP | Graphics.HCENTER);
        this.add(topFill);

        topFillCopy = new ImageSprite(topFill);
        topFillCopy.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
        this.add(topFillCopy);

        topLeftCorner = new ImageSprite(topLeftImage);
        this.add(topLeftCorner);

        bottomLeftCorner = new ImageSprite(bottomLeftImage);
        bottomLeftCorner.setAnchor(Graphics.BOTTOM | Graphics.LEFT);
        this.add(bottomLeftCorner);

        topRightCorner = new ImageSprite(topRightImage);
        topRightCorner.setAnchor(Graphics.TOP | Graphics.RIGHT);
        this.add(topRightCorner);

        bottomRightCorner = new ImageSprite(bottomRightImage);
        bottomRightCorner.setAnchor(Graphics.BOTTOM | Graphics.RIGHT);
        this.add(bottomRightCorner);

        // These are provisional positions until the first layout. The left strip starts below the
        // top-left corner, and layout keeps that y when sizing it.
        topEdge.setLocation(topFill.getX() + topFill.getWidth(), 0);
        leftEdge.setLocation(0, topLeftCorner.getHeight());
    }

    public final int getLeftWidth()
    {
        return leftEdge.getWidth();
    }


    public final int getTopHeight()
    {
        return topEdge.getHeight();
    }


    public final Rect getInnerBounds()
    {
        // Example: a 200 by 100 frame with 8-pixel side strips and 6-pixel top and bottom strips
        // gives x 8, y 6, width 192 - 8 = 184 and height 94 - 6 = 88.
        return new Rect(leftEdge.getWidth(), topEdge.getHeight(), rightEdge.getX() - leftEdge.getWidth(), topBar.getY() - topEdge.getHeight());
    }

    /** Lays out the frame and its contents. */
    public final void layout(int a, int b)
    {
        super.layout(a, b);
        bottomLeftCorner.setAnchorPosition(0, b);
        topRightCorner.setAnchorPosition(a, 0);
        bottomRightCorner.setAnchorPosition(a, b);
        topFillCopy.setAnchorPosition(a >> 1, b);
        topFill.setAnchorPosition(a >> 1, 0);
        // Example: at width 200, a 40-pixel top centre piece spans x 80 to 120 and a 10-pixel
        // top-right corner sits at 190, so this strip gets width 70. On a narrow frame where the
        // pieces overlap, the width is clamped at 0.
        topEdge.layout(MathUtil.max(topRightCorner.getX() - (topFill.getX() + topFill.getWidth()), 0), topEdge.getHeight());
        bottomEdge.layout(MathUtil.max(topFill.getX() - (topLeftCorner.getX() + topLeftCorner.getWidth()), 0), bottomEdge.getHeight());
        topBar.layout(MathUtil.max(bottomRightCorner.getX() - (topFillCopy.getX() + topFillCopy.getWidth()), 0), topBar.getHeight());
        bottomBar.layout(MathUtil.max(topFillCopy.getX() - (bottomLeftCorner.getX() + bottomLeftCorner.getWidth()), 0), bottomBar.getHeight());
        topEdge.setLocation(topFill.getX() + topFill.getWidth(), 0);
        bottomEdge.setLocation(topLeftCorner.getX() + topLeftCorner.getWidth(), 0);
        topBar.setLocation(topFillCopy.getX() + topFillCopy.getWidth(), b - topBar.getHeight());
        bottomBar.setLocation(bottomLeftCorner.getX() + bottomLeftCorner.getWidth(), b - bottomBar.getHeight());
        // Widen the left tiled strips to whole tiles, shifting them left
        int bottomOffset = bottomBar.getImage().getWidth() - bottomBar.getWidth() % bottomBar.getImage().getWidth();
        // Example: tile width 10 and strip width 37 give offset 3, so the strip starts 3 pixels
        // further left and grows to 40 while its right end stays against the centre piece. A width
        // that is already a whole number of tiles gets one full extra tile.
        bottomBar.translate(-bottomOffset, 0);
        bottomBar.layout(bottomBar.getWidth() + bottomOffset, bottomBar.getHeight());
        int edgeOffset = bottomEdge.getImage().getWidth() - bottomEdge.getWidth() % bottomEdge.getImage().getWidth();
        bottomEdge.translate(-edgeOffset, 0);
        bottomEdge.layout(bottomEdge.getWidth() + edgeOffset, bottomEdge.getHeight());
        // The left strip runs from below the top-left corner down to the top of the bottom-left
        // corner, and the right strip copies its height and y.
        leftEdge.layout(leftEdge.getWidth(), b - leftEdge.getY() - bottomLeftCorner.getHeight());
        rightEdge.layout(rightEdge.getWidth(), leftEdge.getHeight());
        rightEdge.setLocation(a - rightEdge.getWidth(), leftEdge.getY());
        // The content is refitted last, since getInnerBounds reads the positions set above.
        fitContent();
    }

    private final void fitContent()
    {
        if (content != null)
        {
            content.setBounds(getInnerBounds());
        }
    }

    private Banner content;
}
