/*
 * Reward display. It shows a banner image above the formatted amount, centered on screen. Amounts
 * of at least 10,000,000 add a paper particle emitter, whose emission rate grows with the amount.
 * Exactly 100,000,000 also adds a spark field at full intensity. show and hide restart and stop
 * both effects together.
 */
package unnamed;

import screens.GameMIDlet;

public final class RewardScreen extends SpriteGroup {
    private final TileFill wrapper;
    private final SparkField particles;
    private final PaperParticleEmitter sparkle;
    private final ImageSprite banner;
    private final WrappedLabel text;
    private final int centerX;
    private final int centerY;
    /**
     * Fixed-point effect intensity; 65536 marks the full-intensity case.
     */
    private int progress;

    public RewardScreen(int value, int height, int amount) {
        super(5);
        this.progress = 0;
        this.centerX = value >> 1;
        this.centerY = height;
        if (amount >= 10000000) {
            // Emitter sized to a tenth of the screen width.
            this.sparkle = new PaperParticleEmitter(DeviceCaps.screenWidth / 10, MathUtil.fixed(30), MathUtil.fixed(60), 500);
            this.add(this.sparkle);
        } else {
            this.sparkle = null;
        }

        this.banner = new ImageSprite("/voceganhou.png");
        this.banner.setReferencePixel(this.banner.getSize().x >> 1, this.banner.getSize().y);
        this.text = new WrappedLabel(9, 58, DeviceCaps.screenWidth);
        this.text.setText("<ALN_H>" + GameMIDlet.formatMoneyFull(amount, true, false));
        if (amount == 100000000) {
            this.particles = new SparkField(new Point(), 40, 80, 100, MathUtil.fixed(230), MathUtil.fixed(50), 20, 1000, 500, 120);
            this.wrapper = new TileFill(this.particles);
            this.wrapper.layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
            this.add(this.wrapper);
            this.progress = 65536;
        } else {
            this.particles = null;
            this.wrapper = null;
            if (amount >= 10000000) {
                // Intensity grows with the amount above the threshold
                this.progress = MathUtil.fixed((amount - 10000000) / 90000) / 1000;
                this.progress = MathUtil.scaleDown(this.progress);
                this.progress = MathUtil.scaleDown(this.progress);
            }
        }

        this.add(this.banner);
        this.add(this.text);
        this.layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
        this.show();
    }

    public final void layout(int value, int height) {
        super.layout(value, height);
        if (this.particles != null) {
            this.wrapper.layout(this.getWidth() - this.centerX, this.getHeight() - this.centerY);
            // At least one spark column for every 115 px of width right of centerX. With a width
            // of 240 and centerX of 120, that gives 120 / 115 = 1 column.
            int count = MathUtil.max((size.x - this.centerX) / 115, 1);
            // The field starts half a column width in, and each column spans the available width
            // divided by count.
            this.particles.moveTo((this.size.x - this.centerX) / (2 * count), this.size.y - this.centerY);
            this.particles.setSpan((this.size.x - this.centerX) / count, this.size.y - this.centerY);
        }

        this.updateSparkle();
        this.layoutText();
    }

    private void updateSparkle() {
        if (this.sparkle != null) {
            this.sparkle.layout(this.getWidth(), this.getHeight());
            // At progress 0 the rate is 100, and the clamp keeps it between 10 and 100. The
            // divisor below is therefore never zero, and a 240 px screen gets 240 / 100 = 2 at the
            // lowest intensity.
            int rate = MathUtil.clamp(100 - MathUtil.toInt(this.progress * 90), 10, 100);
            this.sparkle.setRate(this.size.x / rate);
        }

    }

    private void layoutText() {
        this.text.setSize(this.size);
        // Centers the text's lines vertically within the full screen.
        this.text.setPosition(0, this.size.y - this.text.getTextHeight() >> 1);
        // The banner's reference pixel is its bottom center, so with text height equal to screen
        // height, its bottom lands 20 px above the first text line.
        this.banner.setAnchor(this.size.x >> 1, (this.text.getHeight() >> 1) - ((this.text.getTextHeight() >> 1) + 20));
    }

    public final void show() {
        // hide runs first so both effects stop before they resume, whatever state they were in.
        this.hide();
        this.setVisible(true);
        if (this.particles != null) {
            this.particles.resume();
        }

        if (this.sparkle != null) {
            this.sparkle.resume();
        }

    }

    public final void hide() {
        this.setVisible(false);
        if (this.sparkle != null) {
            this.sparkle.pause();
            this.sparkle.clearParticles();
        }

        if (this.particles != null) {
            this.particles.stop();
            this.particles.pause();
        }

    }
}
