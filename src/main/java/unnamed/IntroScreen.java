/*
 * Animated intro. A wide backdrop pans back and forth behind the whole sequence. Three sprites
 * from MessageHeader's strip slide in, and several shine animations then play in a fixed order.
 * Progress is driven by phase, whose value moves from 0 to 4. Update handles the timed steps (0→1,
 * 1→2, 3→4), onSequenceEnd handles 2→3, and the shine listeners pick which frames are visible.
 * Once phase 4 has run for 200 ms, a key press or pointer drag opens screen 4. Pan offsets are
 * clamped between target.x and 0, and target.x comes from the 960 px backdrop width.
 */
package unnamed;

import screens.GameMIDlet;

public final class IntroScreen extends SpriteGroup
        implements FinishListener, PointerListener, ScreenLifecycle,
        FrameListener {
    private final BarBackground topBar;
    private final BarBackground bottomBar;
    private final TiledBackground backdrop;
    private int timer;
    private int duration;
    /**
     * Control points for the backdrop pan; advanceRays interpolates them over duration.
     */
    private final BarLayout rays = new BarLayout();
    /**
     * The pan offset currently applied to the logo and backdrop.
     */
    private final Point offset = new Point();
    /**
     * Lowest allowed pan offset. On a 240 px wide screen it is 240 - 960 = -720.
     */
    private final Point target = new Point();
    private final TileFill logoSprite;
    private byte phase;
    private final AnimatedSprite[] shineLeft = new AnimatedSprite[2];
    private final AnimatedSprite[] shineRight = new AnimatedSprite[2];
    private final AnimatedSprite shineCenter;
    private final AnimatedSprite shineCenterAlt;
    private final Banner[] girlSprites;
    private final BarLayout[] girlMoves;
    /**
     * Width of the sprite strip, used to center the three sprites as one row.
     */
    private final short spacing;
    private int phaseTime;

    public IntroScreen() {
        super(20);
        // Row height for the tiled backdrop, one seventh of the longer screen side.
        int rowHeight = Math.max(DeviceCaps.screenWidth, DeviceCaps.screenHeight) / 7;

        ImageSprite logo = new ImageSprite("/splash/bkg_1.png");
        backdrop = new TiledBackground(logo, 0, rowHeight);
        backdrop.setMode(3);
        add(backdrop);

        logoSprite = new TileFill(new ImageSprite("/splash/bkg_0.png"));
        // Laid out at the largest short value, presumably so the sprite keeps its image's own
        // size.
        logoSprite.layout(32767, 32767);
        add(logoSprite);

        // Makes the backdrop tile as wide as the front image.
        logo.layout(logoSprite.getImage().getWidth(), logo.getHeight());
        topBar = new BarBackground();
        add(topBar);
        bottomBar = new BarBackground();
        add(bottomBar);

        byte i;
        for (i = 0; i < 2; ++i) {
            this.shineLeft[i] = new AnimatedSprite("/splash/shine");
            this.shineLeft[i].setTransform(2);
            // Listener ids are 0 and 2 for left shines and 1 and 3 for right shines. onFrameChanged
            // turns an id back into an array index with id >> 1.
            this.shineLeft[i].setListener(this, i << 1);
            this.shineLeft[i].setAlignment(10);
            this.shineLeft[i].setVisible(false);
            // Only the first left shine is added to the group; the second is kept only as a
            // template and state holder.
            if (i == 0) this.add(this.shineLeft[i]);
        }

        ComponentGroup strip = MessageHeader.createSplashStrip();
        spacing = (short) strip.getWidth();
        girlSprites = new Banner[strip.getCapacity()];
        girlMoves = new BarLayout[strip.getCapacity()];

        for (i = 0; i < this.girlSprites.length; ++i) {
            girlSprites[i] = strip.get(i);
            // Parked far off screen until the slide-in offsets move them into view.
            girlSprites[i].setPosition(-10000, -10000);
            this.add(this.girlSprites[i]);
            girlMoves[i] = new BarLayout();
        }

        this.shineCenter = new AnimatedSprite("/splash/shine2");
        this.shineCenter.setAlignment(3);
        // Id -1 tells onSequenceEnd that the center shine has reached the point that starts phase
        // 3.
        this.shineCenter.setListener(this, -1);
        this.shineCenter.setVisible(false);
        this.add(this.shineCenter);

        this.shineCenterAlt = new AnimatedSprite(this.shineCenter);
        this.shineCenterAlt.setAlignment(3);
        this.shineCenterAlt.setTransform(2);
        this.shineCenterAlt.setVisible(false);
        this.add(this.shineCenterAlt);

        for (i = 0; i < 2; ++i) {
            // Each right shine copies its left counterpart and takes an odd listener id.
            this.shineRight[i] = new AnimatedSprite(this.shineLeft[i]);
            this.shineRight[i].setAlignment(6);
            this.shineRight[i].setListener(this, 1 + (i << 1));
            this.shineRight[i].setVisible(false);
            if (i == 0) this.add(this.shineRight[i]);
        }

        this.layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
        this.setPhase(0);
    }

    /**
     * Sets up one 4000 ms pan loop. Start and end share the same x, min(0, target.x / 2), so each
     * loop ends where it began. The other two points lie one screen width to either side. With a
     * 240 px width, target.x is -720, start is -360, current is -120 and previous is -600.
     */
    private void resetRays() {
        duration = 4000;
        rays.start.setXY(Math.min(0, this.target.x >> 1), this.offset.y);
        rays.target.setXY(this.rays.start.x, this.offset.y);
        rays.current.setXY((target.x >> 1) + getWidth(), this.offset.y);
        rays.previous.setXY((target.x >> 1) - getWidth(), this.offset.y);
    }

    /**
     * Resets the phase timer. Phases 1 to 3 re-run layoutSprites so the positions match the
     * current size before their animations start.
     */
    private void setPhase(int newPhase) {
        this.phase = (byte) newPhase;
        this.phaseTime = 0;
        switch (newPhase) {
            case 1:
                this.layoutSprites();
                break;
            case 0:
                this.resetRays();
                break;
            case 2:
                this.layoutSprites();
                this.shineCenter.setVisible(true);
                this.shineCenterAlt.setVisible(true);
                this.shineCenter.setSequence(1);
                this.shineCenterAlt.setSequence(1);
                break;
            case 3:
                this.layoutSprites();
                this.shineLeft[0].setSequence(1);
                this.shineRight[0].setVisible(true);
                this.shineRight[0].setSequence(2);
                return;
        }
    }

    /**
     * Builds the slide paths for the three sprites. Sprite 0 enters from the left, sprite 1 drops
     * from above the center, and sprite 2 enters from the right. Their targets sit side by side in
     * a centered strip of spacing width, a third of the way down the screen. The shines are then
     * anchored to the center column relative to sprite 0 and the top.
     */
    private void layoutSprites() {
        int top = this.getHeight() / 3;
        // Subtraction binds before the shift, so this is (width - spacing) / 2.
        int left = this.getWidth() - this.spacing >> 1;

        this.girlMoves[0].start.setXY(-this.girlSprites[0].getWidth(), top);
        this.girlMoves[0].target.setXY(left, top);
        this.girlMoves[1].start.setXY(this.getWidth() - this.girlSprites[1].getWidth() >> 1, -this.girlSprites[1].getHeight());
        this.girlMoves[1].target.setXY(left + this.girlSprites[0].getWidth(), top);
        this.girlMoves[2].start.setXY(this.getWidth(), top);
        this.girlMoves[2].target.setXY(left + this.spacing - this.girlSprites[2].getWidth(), top);

        for (byte i = 0; i < this.girlMoves.length; ++i) {
            // The two inner control points are a lerp of start toward target with factor 15, and
            // then the target itself.
            this.girlMoves[i].current.setXY(MathUtil.blend(this.girlMoves[i].start.x, this.girlMoves[i].target.x, 15),
                    MathUtil.blend(this.girlMoves[i].start.y, this.girlMoves[i].target.y, 15));
            this.girlMoves[i].previous.setPoint(this.girlMoves[i].target);
        }

        for (int i = 0; i < 2; ++i) {
            this.shineLeft[i].setAnchor(this.getWidth() >> 1,
                    this.girlSprites[0].getY() + (this.girlSprites[0].getHeight() >> 1) - 14);
            this.shineRight[i].setAnchor(this.getWidth() >> 1, this.shineLeft[i].getY() + this.shineLeft[i].getHeight());
        }

        this.shineCenterAlt.setAnchor(this.getWidth() >> 1, top);
        this.shineCenter.setAnchor(this.shineCenterAlt.getPivot().x, top + this.girlSprites[0].getHeight());
    }

    public final void layout(int width, int height) {
        super.layout(width, height);
        backdrop.layout(960, height);
        topBar.layout(width, height / 12);
        topBar.setAlignment(3);
        topBar.setAnchor(width >> 1, 0);
        bottomBar.setSize(topBar.getSize());
        bottomBar.setAlignment(3);
        bottomBar.setAnchor(width >> 1, height);
        // Negative whenever the screen is narrower than the 960 px backdrop, and 0 otherwise,
        // which leaves no room to pan.
        target.setXY(Math.min(0, width - 960), 0);
    }

    public final void sizeChanged(int width, int height) {
        // Relayout only when the size really changed, because layoutSprites restarts the sprite
        // paths.
        if (width != size.x || height != size.y) {
            layout(width, height);
            layoutSprites();
        }
    }

    public final void update(int deltaTime) {
        super.update(deltaTime);
        advanceRays(deltaTime);
        phaseTime += deltaTime;

        switch (phase) {
            case 0:
                if (phaseTime >= 200) setPhase(1);
                break;
            case 1: {
                // The fixed-point fraction of the 2000 ms slide that has elapsed.
                int progress = MathUtil.toFixed(phaseTime, 2000);

                for (byte i = 0; i < this.girlMoves.length; ++i) {
                    Point point = new Point();
                    girlMoves[i].interpolate(point, progress);
                    girlSprites[i].setPosition(point);
                }

                // 65536 is 1.0 in fixed point: the slide-in has finished
                if (progress >= 65536) {
                    setPhase(2);
                    break;
                }

                break;
            }
            case 3:
                // Phase 2 has no timed exit; it ends only through the center shine's frame
                // callback.
                if (phaseTime >= 200) setPhase(4);
        }

    }

    private void advanceRays(int deltaTime) {
        timer += deltaTime;
        Point point = new Point();
        // Offsets are recomputed from the running timer every frame, and the timer wraps after
        // each duration.
        rays.interpolate(point, MathUtil.toFixed(timer, duration));
        applyOffset(point.x, point.y);

        if (timer >= duration) {
            timer = 0;
            resetRays();
        }

    }

    private void applyOffset(int x, int y) {
        // Clamping keeps the backdrop covering the screen: x stays within [target.x, 0], and y
        // within [target.y, 0], which is always 0.
        this.offset.setXY(MathUtil.clamp(x, this.target.x, 0), MathUtil.clamp(y, this.target.y, 0));
        this.logoSprite.setPosition(this.offset);
        this.backdrop.setPosition(this.offset);
    }

    public final void keyPressed(int keyCode) {
        // phaseTime is reset on entering phase 4, so input is ignored for its first 200 ms.
        if (phase == 4 && phaseTime >= 200) {
            GameMIDlet.setScreen(4);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onSequenceEnd(int id, int frame) {
        switch (id) {
            case -1:
                this.shineCenter.setSequence(0);
                this.shineCenterAlt.setSequence(0);
                this.shineCenter.setVisible(false);
                this.shineCenterAlt.setVisible(false);
                this.setPhase(3);
                break;
        }
    }

    public final void onFrameChanged(int id, int frame) {
        // Shine callbacks are ignored before phase 3 and for the center shine's id -1.
        if (id >= 0 && this.phase >= 3) {
            int index = id >> 1;
            switch (id) {
                case 0:
                case 2:
                    // Frames 0 to 5 hide the left shine. At frame 6, the first shine starts the
                    // second pair if it has not yet run, which chains the two flashes. The shine
                    // then stays visible.
                    switch (this.shineLeft[index].getFrameIndex()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            this.shineLeft[index].setVisible(false);
                            return;
                        case 6:
                            if (id == 0 && this.shineLeft[1].getSequence() == 0) {
                                this.shineLeft[1].setSequence(1);
                                this.shineRight[1].setVisible(true);
                                this.shineRight[1].setSequence(2);
                            }
                    }
                    this.shineLeft[index].setVisible(true);
                    break;
                case 1:
                case 3:
                    // The right shine is hidden on frames 7 to 9 and shown on all others.
                    switch (this.shineRight[index].getFrameIndex()) {
                        case 7:
                        case 8:
                        case 9:
                            this.shineRight[index].setVisible(false);
                            break;
                        default:
                            this.shineRight[index].setVisible(true);
                    }
            }

        }
    }

    public final void hideNotify(boolean wasPaused) {
    }

    public final void showNotify(boolean wasPaused) {
        if (!SoundPlayer.isPlaying()) {
            // Starts sound 10 only if nothing is already playing.
            SoundPlayer.play(10, -1);
        }

    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerPressed(int x, int y) {
        // A touch counts as a key press, so it can also leave the intro.
        this.keyPressed(0);
    }

    public final void onPointerReleased(int x, int y) {
    }
}
