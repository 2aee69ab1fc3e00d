package unnamed;

/** Covers the screen with four panels around a spot that moves along a curve. */
public final class SplashEffect extends ComponentGroup implements Transition
{
    private final TileFill topPanel;

    private final TileFill leftPanel;

    private final TileFill rightPanel;

    private final TileFill bottomPanel;

    private final ComponentGroup spotGroup;

    private short elapsed;

    /**
     * Overwritten by start, which keeps it at least 1.
     */
    private short duration = 1800;

    private final BarLayout motion = new BarLayout();

    private final Rect bounds;

    private final Point origin;

    private static ImageSprite transparencyImage;

    /**
     * The compact panel shares one transparency image that is loaded once, and the other kind is
     * laid out to 32767 so it covers any screen.
     */
    private static final Banner createPanelImage(boolean compact)
    {
        if (compact)
        {
            if (transparencyImage == null)
            {
                transparencyImage = new ImageSprite("/splash/transparency.png");
            }
            return new ImageSprite(transparencyImage);
        }
        TileFill panel = new TileFill(0);
        panel.layout(32767, 32767);
        return panel;
    }

    /**
     * Creates a new splash effect with the given offset for the panel edges. Without bounds the
     * small spot and transparent panels are used.
     */
    public SplashEffect(Point origin, Rect bounds)
    {
        super(6);
        this.bounds = bounds;
        this.origin = origin;
        boolean compact = bounds == null;
        topPanel = new TileFill(createPanelImage(compact));
        // Panels start with an empty clip, so they show nothing until updatePanels sizes the clips
        // around the spot.
        topPanel.setClip(new Rect());
        topPanel.layout(32767, 32767);
        this.add(topPanel);
        leftPanel = new TileFill(createPanelImage(compact));
        leftPanel.setClip(new Rect());
        leftPanel.layout(32767, 32767);
        this.add(leftPanel);
        rightPanel = new TileFill(createPanelImage(compact));
        rightPanel.setClip(new Rect());
        rightPanel.layout(32767, 32767);
        this.add(rightPanel);
        bottomPanel = new TileFill(createPanelImage(compact));
        bottomPanel.setClip(new Rect());
        bottomPanel.layout(32767, 32767);
        this.add(bottomPanel);
        // The spot square is 141 pixels when compact and 241 otherwise.
        int spotSize = compact ? 141 : 241;

        spotGroup = new ComponentGroup(4);
        spotGroup.layout(spotSize, spotSize);
        this.add(spotGroup);

        ImageSprite spot = new ImageSprite(new StringBuffer().append("/spot_").append(compact ? 0 : 1).append(".png").toString());
        spot.setTransform(2);
        // 3 equals Graphics.HCENTER | Graphics.VCENTER, so anchor positions place the centre of
        // the spot.
        spotGroup.setAnchor(3);
        spotGroup.add(spot);

        // The copies are placed at the other three corners of the square, with their own
        // transforms.
        ImageSprite spotX = new ImageSprite(spot);
        spotX.setLocation(spotSize - spotX.getWidth(), 0);
        spotGroup.add(spotX);

        ImageSprite spotY = new ImageSprite(spotX);
        spotY.setTransform(3);
        spotY.setLocation(0, spotSize - spotY.getHeight());
        spotGroup.add(spotY);

        ImageSprite spotXY = new ImageSprite(spotY);
        spotXY.setTransform(1);
        spotXY.setLocation(spotSize - spotXY.getWidth(), spotSize - spotXY.getHeight());
        spotGroup.add(spotXY);
    }

    private final void updatePanels()
    {
        // Clamped to 0..65536, so once elapsed passes duration the spot stays at the end point.
        int motionProgress = MathUtil.clamp(MathUtil.toFixed(elapsed, duration), 0, 65536);
        Point tempCoords = new Point();
        motion.interpolate(tempCoords, motionProgress);
        // x is rounded up to an even value and y to an odd one; for example (5, 4) becomes (6, 3).
        spotGroup.setAnchorPosition(tempCoords.x + (tempCoords.x & 1), tempCoords.y - 1 + (tempCoords.y & 1));
        // The top panel shows everything above the spot. Left and right cover the band of the
        // spot's height, and bottom covers what lies below it. The origin shifts all edges.
        topPanel.getClip().setBounds(0, 0, topPanel.getWidth(), origin.y + spotGroup.getY());
        leftPanel.getClip().setBounds(0, topPanel.getClip().height, origin.x + spotGroup.getX(), spotGroup.getHeight());
        rightPanel.getClip().setBounds(origin.x + spotGroup.getX() + spotGroup.getWidth(), leftPanel
                .getClip().y, rightPanel.getWidth(), spotGroup.getHeight());
        bottomPanel.getClip().setBounds(0, origin.y + spotGroup.getY() + spotGroup.getHeight(), bottomPanel
                .getWidth(), bottomPanel.getHeight());
    }

    /** Starts moving the spot to the given position, reaching it in the given duration. */
    public final void setPosition(Point origin, int duration)
    {
        start(origin.x, origin.y, duration);
    }

    /** Returns the position of the spot group. */
    public final Point getSpotPosition()
    {
        return spotGroup.getPosition();
    }

    /**
     * Starts moving the spot from a random place outside the screen to the given position, which is
     * reached in the given duration.
     */
    public final void start(int x, int y, int duration)
    {
        Point offset = new Point();
        // Equal chances for starting beside the screen or above it.
        if (MathUtil.random(128) < 64)
        {
            // Start beside the screen, left or right, at a random height
            offset.x = MathUtil.random(128) < 64 ? -getWidth() : getWidth();
            offset.y = MathUtil.random(getHeight());
        }
        else
        {
            // Start above the screen at a random x
            offset.x = MathUtil.random(getWidth());
            offset.y = -getHeight();
        }
        elapsed = 0;
        // At least 1 so the progress division never divides by zero. The short cast wraps
        // durations above 32767.
        this.duration = (short) Math.max(duration, 1);
        motion.start.setPoint(offset);
        motion.control1.setXY(MathUtil.random(getWidth()), MathUtil.random(getHeight()));
        motion.control2.setXY(MathUtil.random(getWidth()), MathUtil.random(getHeight()));
        motion.end.setXY(x, y);
        updatePanels();
        setVisible(true);
    }

    /** Advances the animation while the effect is visible. */
    public final void update(int delta)
    {
        if (isVisible())
        {
            // Growth stops at the fixed 2190 mark so the short cannot overflow. That mark also
            // ends the effect, whatever the duration.
            if (elapsed < 2190)
            {
                elapsed += delta;
            }
            updatePanels();
        }
    }

    /** Returns true if the animation is complete. */
    public final boolean isFinished()
    {
        return elapsed >= 2190;
    }
}
