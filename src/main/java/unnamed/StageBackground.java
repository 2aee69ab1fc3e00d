/*
 * Builds a 500 by 392 stage backdrop from TileFill layers and paints plain colour bands behind
 * them, all coloured from one 19-entry palette that can cross-fade. setTheme picks a target
 * palette. update then blends currentColors from the previous palette to the target over 1500 ms,
 * and rebuildSprites reloads each layer image with the paletteDefault colours swapped for
 * currentColors, at most every stepInterval ms and once more at the end. paint reads currentColors
 * directly, so its bands change every frame while the images change in steps. In compact mode the
 * balls layer and the screen group are left out; otherwise update reshuffles the screen sprites'
 * frame timing every 10 seconds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class StageBackground extends SpriteGroup implements Updatable
{
    public StageBackground() 
    {
        // Capacity 7 equals the layers added in full mode: stairsLeds, bkgSpot, floor,
        // floorShadow, stairsReflex, ballsLayer and bkgBase. Compact mode adds only the first
        // five.
        super(7);
        // stairsLeds is built by its field initializer, which runs before this body, so it can be
        // sized here.
        this.stairsLeds.getImage().setSize(this.stairsLeds.getImage().getWidth(), 20);
        add(this.stairsLeds);
        this.stairsLeds.setSize(500, 149);
        this.stairsLeds.setPosition(0, 195);
        GameMIDlet.log("stage_stairs_leds");
        this.bkgSpot = new TileFill(new ImageSprite("/stage_bkg_spot.png"));
        // The spot image's width is set to four times its own (<< 2) before the layer spans the
        // 500-pixel width.
        this.bkgSpot.getImage().setSize(this.bkgSpot.getImage().getWidth() << 2, 
                this.bkgSpot.getImage().getHeight());
        add(this.bkgSpot);
        this.bkgSpot.setSize(500, this.bkgSpot.getImage().getHeight());
        // Centres the spot vertically in the 28-pixel top band that paint fills black; an image 20
        // high lands at y 4.
        this.bkgSpot.setPosition(0, (28 - this.bkgSpot.getImage().getHeight()) >> 1);
        GameMIDlet.log("stage_bkg_spot");
        this.floor = new TileFill(new ImageSprite("/stage_floor.png"));
        add(this.floor);
        this.floor.setSize(500, this.floor.getImage().getHeight());
        this.floor.setPosition(0, 344);
        GameMIDlet.log("stage_floor");
        // Built from an int rather than an image, unlike the other layers.
        this.floorShadow = new TileFill(3026478);
        add(this.floorShadow);
        // At least one pixel high and placed directly under the floor; layout later resets its
        // height from the view height.
        this.floorShadow.setSize(500, Math.max(1, 392 - this.floor.getImage().getHeight()));
        this.floorShadow.setPosition(0, this.floor.getY() + this.floor.getHeight());
        this.stairsReflex = new TileFill(new ImageSprite("/stage_stairs_reflex.png"));
        this.stairsReflex.getImage().setSize(this.stairsReflex.getImage().getWidth(), 20);
        add(this.stairsReflex);
        this.stairsReflex.setSize(500, 140);
        this.stairsReflex.setPosition(0, 204);
        GameMIDlet.log("stage_stairs_reflex");
        // The final fields still need values on this branch, so the unused ones get null and the
        // screen size gets 1.
        if (GameMIDlet.isCompact()) 
        {
            this.ballSprites = null;
            this.ballsLayer = null;
            this.ballGroup = null;
            this.balls = null;
            this.bkgBase = null;
            this.ballWidth = 1;
            this.ballHeight = 1;

        }
        else 
        {
            this.ballsLayer = new TileFill(new ImageSprite("/stage_bkg_balls.png"));
            add(this.ballsLayer);
            // The band is 156 high below the top band. The image's shortfall from 26 is taken off
            // the height, and half of it plus 2 is added to y, so an image 22 high gives height
            // 152 at y 32. The image is resized to 26 only afterwards, so these use its own
            // height.
            this.ballsLayer.setSize(500, 156 - (26 - this.ballsLayer.getImage().getHeight()));
            this.ballsLayer.setPosition(0, 28 + ((26 - this.ballsLayer.getImage().getHeight()) >> 1) + 2);
            this.ballsLayer.getImage().setSize(this.ballsLayer.getImage().getWidth(), 26);
            GameMIDlet.log("stage_bkg_balls");
            // Capacity 10 holds the five animated sprites and their five static copies.
            this.ballGroup = new SpriteGroup(10);
            this.balls = new AnimatedSprite[5];
            final ImageSprite image = new ImageSprite("/screen.png");
            final ImageSprite image2 = new ImageSprite("/screen_0.png");
            this.ballWidth = (short)image.getWidth();
            this.ballHeight = (short)image.getHeight();
            this.ballSprites = new AnimatedSprite[5];
            for (byte b = 0; b < 5; ++b) 
            {
                this.ballSprites[b] = new AnimatedSprite(image2, 20, 20);
                this.balls[b] = this.ballSprites[b];
                this.ballSprites[b].setSize(this.ballWidth, this.ballHeight);
                this.ballGroup.add(this.ballSprites[b]);
                // Each animated sprite gets a static copy of screen.png at the same point.
                final ImageSprite image3 = new ImageSprite(image);
                this.ballGroup.add(image3);
                // Even b go in a left column at x 1 and odd b in a right column at one image width
                // plus 24, with rows 24 apart. x is nudged by one whenever x + y is odd, so every
                // position has an even sum; with width 40, b 0 sits at (2, 0) and b 1 at (64, 24).
                final Point point = new Point(((b & 0x1) == 0x0) ? 1 : (image.getWidth() + 24), b * 24);
                if ((point.x + point.y & 0x1) == 0x1) 
                {
                    ++point.x;
                }
                image3.setPosition(point);
                this.ballSprites[b].setPosition(point);
            }
            // The shift binds after the addition, so the width is twice (image width + 24); the
            // height reaches past the last row at y 96.
            this.ballGroup.setSize(image.getWidth() + 24 << 1, 96 + image.getHeight());
            this.bkgBase = new TileFill(this.ballGroup);
            this.bkgBase.setSize(500, this.bkgBase.getImage().getHeight());
            this.bkgBase.setPosition(0, 45);
            add(this.bkgBase);
            GameMIDlet.log("bkgBase");
        }
        // Palette code 2 falls to paletteFor's default branch, paletteBase, and currentColors
        // starts as a copy of it.
        this.previousPalette = 2;
        this.targetPalette = 2;
        this.currentColors = new int[StageBackground.paletteBase.length];
        for (int i = 0; i < StageBackground.paletteBase.length; ++i) 
        {
            this.currentColors[i] = StageBackground.paletteBase[i];
        }
        // Recolours the layer images to the starting colours before the first paint.
        rebuildSprites();
        this.fadeDone = true;
        setSize(500, 392);
    }
    
    /**
     * Never lays out smaller than 500 by 392. The tiled layers follow the resulting width, except
     * bkgBase, which stays 500 wide at y 45.
     */
    public void layout(final int n, final int n2) 
    {
        super.layout(MathUtil.max(500, n), MathUtil.max(392, n2));
        this.bkgSpot.setSize(getWidth(), this.bkgSpot.getImage().getHeight());
        this.stairsLeds.setSize(getWidth(), 149);
        this.stairsReflex.setSize(getWidth(), 140);
        if (this.ballsLayer != null) 
        {
            // Keeps the height the constructor fitted to the band; the image is 26 high by now.
            this.ballsLayer.setSize(getWidth(), this.ballsLayer.getHeight());
        }
        this.floor.setSize(getWidth(), this.floor.getImage().getHeight());
        // Uses the raw n2, so a view 392 high or less gives the shadow height 1.
        this.floorShadow.setSize(getWidth(), Math.max(1, n2 - 392));
        if (this.bkgBase != null) 
        {
            this.bkgBase.setSize(500, this.bkgBase.getImage().getHeight());
            this.bkgBase.setPosition(0, 45);
        }
    }
    
    /**
     * Repeating the current target does nothing. Called mid-fade, it makes the old target the
     * start, so the new fade begins from that palette's colours rather than the current blend.
     */
    public final void setTheme(final byte targetPalette) 
    {
        if (this.targetPalette != targetPalette) 
        {
            this.previousPalette = this.targetPalette;
            this.targetPalette = targetPalette;
            this.fadeDone = false;
            this.fadeTime = 0;
            this.stepTime = 0;
        }
    }
    
    /**
     * Code 0 gives paletteDefault, 1 gives paletteAlt and any other value gives paletteBase; all
     * three hold 19 colours in the same slot order.
     */
    private final int[] paletteFor(final byte b) 
    {
        switch (b) 
        {
            case 0: 
            {
                return StageBackground.paletteDefault;
            }
            case 1: 
            {
                return StageBackground.paletteAlt;
            }
            default: 
            {
                return StageBackground.paletteBase;
            }
        }
    }
    
    /**
     * True only once a fade to palette 0 has finished, since previousPalette takes the target's
     * value at the end of each fade; the starting palette 2 gives false.
     */
    public final boolean isThemeSettled() 
    {
        return this.targetPalette == 0 && this.previousPalette == 0;
    }
    
    /**
     * Blends red, green and blue separately with MathUtil.blend using weight n3, then packs them
     * back into one int; update passes a percentage from 0 to 99.
     */
    public final int blendColor(final int n, final int n2, final int n3) 
    {
        return MathUtil.blend((n & 0xFF0000) >> 16, (n2 & 0xFF0000) >> 16, n3) << 16 | MathUtil.blend((n & 0xFF00) >> 8, (n2 & 0xFF00) >> 8, n3) << 8 | MathUtil.blend(n & 0xFF, n2 & 0xFF, n3);
    }
    
    // Recolors the stage images, mapping the default palette to the current colors.
    private final void rebuildSprites() 
    {
        // Pairs each paletteDefault colour with the current colour in the same slot.
        final ColorSwap[] array = new ColorSwap[StageBackground.paletteDefault.length];
        for (byte b = 0; b < array.length; ++b) 
        {
            array[b] = new ColorSwap(StageBackground.paletteDefault[b], this.currentColors[b]);
        }
        // An exception ends the rebuild, leaving the layers replaced so far recoloured and the
        // rest as they were.
        try 
        {
            // Each source image is read again from its resource, so the swaps start from the
            // stored colours rather than from an earlier recolouring.
            final IndexedImage recolorer = new IndexedImage("/stage_bkg_spot.png");
            this.bkgSpot.setContent(new ImageSprite(recolorer.withColorSwaps(array)));
            // Repeats the constructor's sizing, since setContent replaced the resized image.
            this.bkgSpot.getImage().setSize(this.bkgSpot.getImage().getWidth() << 2, 
                    this.bkgSpot.getImage().getHeight());
            if (this.ballsLayer != null) 
            {
                final IndexedImage recolorer2 = new IndexedImage("/stage_bkg_balls.png");
                this.ballsLayer.setContent(new ImageSprite(recolorer2.withColorSwaps(array)));
                this.ballsLayer.getImage().setSize(this.ballsLayer.getImage().getWidth(), 26);
            }
            if (this.stairsReflex != null) 
            {
                final IndexedImage recolorer3 = new IndexedImage("/stage_stairs_reflex.png");
                this.stairsReflex.setContent(new ImageSprite(recolorer3.withColorSwaps(array)));
                this.stairsReflex.getImage().setSize(this.stairsReflex.getImage().getWidth(), 20);
            }
            final IndexedImage recolorer4 = new IndexedImage("/stage_stairs_leds.png");
            this.stairsLeds.setContent(new ImageSprite(recolorer4.withColorSwaps(array)));
            this.stairsLeds.getImage().setSize(this.stairsLeds.getImage().getWidth(), 20);
            // All screen sprites share one recoloured image, and their size is set again after
            // setImage.
            if (this.ballSprites != null) 
            {
                final IndexedImage recolorer5 = new IndexedImage("/screen_0.png");
                final ImageSprite image = new ImageSprite(recolorer5.withColorSwaps(array));
                for (byte b2 = 0; b2 < this.ballSprites.length; ++b2) 
                {
                    this.ballSprites[b2].setImage(image);
                    this.ballSprites[b2].setSize(this.ballWidth, this.ballHeight);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final void update(final int n) 
    {
        super.update(n);
        // Cross-fades from the previous to the target palette over 1500 ms.
        if (!this.fadeDone) 
        {
            this.fadeTime += n;
            if (this.fadeTime >= 1500) 
            {
                // At fade end the target colours are copied exactly, the images are rebuilt once
                // more, and previousPalette takes the target, which isThemeSettled reads.
                final int[] paletteFor = this.paletteFor(this.targetPalette);
                for (byte b = 0; b < StageBackground.paletteDefault.length; ++b) 
                {
                    this.currentColors[b] = paletteFor[b];
                }
                this.fadeDone = true;
                this.rebuildSprites();
                this.previousPalette = this.targetPalette;
            }
            else 
            {
                final int[] paletteFor2 = this.paletteFor(this.previousPalette);
                final int[] paletteFor3 = this.paletteFor(this.targetPalette);
                for (byte b2 = 0; b2 < this.currentColors.length; ++b2) 
                {
                    // The weight is the percentage of 1500 ms elapsed, 0 to 99 in this branch.
                    this.currentColors[b2] = this.blendColor(paletteFor2[b2], paletteFor3[b2], 100 * this.fadeTime / 1500);
                }
                // In normal mode stepInterval is 375 ms, so the images are rebuilt at 375, 750 and
                // 1125 ms and once more at 1500; compact mode rebuilds at 750 and 1500.
                if (this.stepTime + this.stepInterval <= this.fadeTime) 
                {
                    this.stepTime += this.stepInterval;
                    this.rebuildSprites();
                }
            }
        }
        if (this.balls != null) 
        {
            // Every 10000 ms, keeping the remainder, each screen sprite gets new random frame
            // timing. It is then stepped back at least one frame and keeps stepping while it shows
            // frame 0.
            this.blinkTimer += n;
            if (this.blinkTimer >= 10000) 
            {
                this.blinkTimer %= 10000;
                for (byte b3 = 0; b3 < this.balls.length; ++b3) 
                {
                    this.balls[b3].setFrameTiming(20 + MathUtil.random(20), 20 + MathUtil.random(20));
                    do 
                    {
                        this.balls[b3].advanceFrame(-1);
                    } while (this.balls[b3].getFrame() == 0);
                }
            }
        }
    }
    
    public final void paint(final Graphics graphics) 
    {
        // The top 28 pixels are black, then comes a 156-pixel band in slot 0 with six stripes 26
        // apart, each 2 pixels in slot 3 and 1 pixel in slot 2.
        graphics.setColor(0);
        graphics.fillRect(position.x, position.y, getWidth(), 28);
        graphics.setColor(this.currentColors[0]);
        graphics.fillRect(position.x, position.y + 28, getWidth(), 156);
        for (int i = 0; i < 6; ++i) 
        {
            final int n = position.y + 28 + i * 26;
            graphics.setColor(this.currentColors[3]);
            graphics.fillRect(position.x, n, getWidth(), 2);
            graphics.setColor(this.currentColors[2]);
            graphics.fillRect(position.x, n + 2, getWidth(), 1);
        }
        // A 1-pixel line in slot 6 at y 184 is followed by eight 20-pixel rows from 185 to 344,
        // where the floor layer sits. Each row paints 7 pixels in slot 7 and one pixel each in
        // slots 8, 9 and 10, leaving the other 10 unpainted; row 1 covers 205 to 211, then 212,
        // 213 and 214.
        final int n2 = position.y + 184;
        graphics.setColor(this.currentColors[6]);
        graphics.fillRect(position.x, n2, getWidth(), 1);
        for (int j = 0; j < 8; ++j) 
        {
            int n3 = position.y + 184 + j * 20 + 1;
            graphics.setColor(this.currentColors[7]);
            graphics.fillRect(position.x, n3, getWidth(), 7);
            n3 += 7;
            graphics.setColor(this.currentColors[8]);
            graphics.fillRect(position.x, n3, getWidth(), 1);
            graphics.setColor(this.currentColors[9]);
            graphics.fillRect(position.x, ++n3, getWidth(), 1);
            graphics.setColor(this.currentColors[10]);
            graphics.fillRect(position.x, ++n3, getWidth(), 1);
        }
        // The layers are painted after the bands, over them.
        super.paint(graphics);
    }
    
    /**
     * rebuildSprites swaps each of these colours for the currentColors entry in the same slot.
     */
    private static final int[] paletteDefault = new int[] { 530831, 3954, 859043, 660082, 1055850, 726091, 4483187, 7639443, 16252927, 11060677, 3633479, 255, 11983359, 10141687, 8955102, 15400191, 7768831, 933295, 83 };
    private static final int[] paletteAlt = new int[] { 14568780, 10425105, 10757155, 10425105, 9976106, 6955286, 11893879, 13209737, 15776179, 13998739, 10447193, 16342594, 16684932, 16684932, 15051683, 16771827, 16756899, 16732499, 7150848 };
    private static final int[] paletteBase = new int[] { 13407815, 11752459, 7352859, 11752459, 9065250, 6897434, 12752001, 14266250, 16309459, 14725281, 11631964, 16748878, 16684932, 16684932, 14265512, 16771827, 16757366, 16533290, 16765095 };
    /**
     * The colours painted and used for recolouring; only update changes them, during a fade.
     */
    private int[] currentColors;
    private int fadeTime;
    /**
     * fadeTime at the last mid-fade rebuild.
     */
    private int stepTime;
    private byte targetPalette;
    private byte previousPalette;
    /**
     * True when no fade is running.
     */
    private boolean fadeDone;
    private final byte speedDivisor = (byte) (GameMIDlet.isCompact() ? 2 : 4);
    /**
     * 375 ms normally, 750 ms in compact mode.
     */
    private final short stepInterval = (short) (1500 / speedDivisor);
    private int blinkTimer;
    private final TileFill floorShadow;
    private final TileFill ballsLayer;
    private final TileFill bkgSpot;
    private final TileFill floor;
    private final TileFill stairsReflex;
    /**
     * Initialised here, before the constructor body, unlike the other layers.
     */
    private final TileFill stairsLeds = new TileFill(new ImageSprite("/stage_stairs_leds.png"));
    private final SpriteGroup ballGroup;
    /**
     * Holds the same sprites as ballSprites; it is null in compact mode, which also turns off the
     * blink timer.
     */
    private final AnimatedSprite[] balls;
    private final TileFill bkgBase;
    private final AnimatedSprite[] ballSprites;
    private final short ballWidth;
    private final short ballHeight;
}
