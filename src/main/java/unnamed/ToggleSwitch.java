/*
 * Tiles an off image over the whole area and slides a one-tile-wide on strip rightwards over it
 * each update, at a speed that layout ties to the larger screen side.
 */
package unnamed;

/** An "on" strip that slides repeatedly across an "off" background. */
public final class ToggleSwitch extends SpriteGroup
{
    private final TileFill offImage;

    private final TileFill onImage;

    private int slideOffset;

    private final Ticker scroller = new Ticker();

    public final void update(int delta)
    {
        slideOffset += scroller.step(delta);
        if (slideOffset >= (getWidth() << 1))
        {
            slideOffset = -onImage.getWidth();
        }
        // The x is snapped down to a multiple of 14, so an offset of 33 draws at 28 and the strip
        // moves in 14-pixel steps.
        onImage.setLocation(slideOffset - slideOffset % 14, 0);
    }

    public final void layout(int a, int b)
    {
        super.layout(a, b);
        scroller.setSpeed(Math.max(DeviceCaps.screenWidth, DeviceCaps.screenHeight));
    }

    public ToggleSwitch()
    {
        super(2);
        offImage = new TileFill(new ImageSprite("/off.png"));
        offImage.layout(32767, 32767);
        this.add(offImage);
        onImage = new TileFill(new ImageSprite("/on.png"));
        onImage.layout(onImage.getImage().getWidth(), 32767);
        this.add(onImage);
    }
}
