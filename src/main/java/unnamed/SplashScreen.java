/*
 * Shows a logo and a credits text for a fixed time, then opens screen 3. The logo is anchored at
 * the device origin, and the credits label sits bottom-centered at three quarters of the screen
 * width. Each update call adds the frame delta to a counter.
 */
package unnamed;

import screens.GameMIDlet;

public final class SplashScreen extends SpriteGroup
        implements ScreenLifecycle {
    private final ImageSprite logo;
    private final WrappedLabel credits;
    private short elapsed;

    public SplashScreen() {
        super(3);
        this.logo = new ImageSprite("/splash/endemol.png");
        this.logo.setAlignment(3);
        add(logo);

        BitmapFont font = BitmapFont.loadFontData(
                new IndexedImage("/splash/font_credits.png").withTint(16777215, 16777215),
                "/splash/font_credits.bin");
        font.setSpacing(1);

        credits = new WrappedLabel(font,
                GameMIDlet.getString(23),
                DeviceCaps.screenWidth * 3 >> 2, null);
        add(credits);

        layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
    }

    public final void showNotify(boolean wasPaused) {
    }

    public final void hideNotify(boolean wasPaused) {
    }

    public final void sizeChanged(int width, int height) {
        layout(width, height);
    }

    public final void update(int deltaTime) {
        super.update(deltaTime);
        elapsed = (short) (elapsed + deltaTime);
        // Checked on every update, so screen 3 is opened again on each later frame until this
        // screen is replaced.
        if (elapsed >= 3300) {
            GameMIDlet.setScreen(3);
        }
    }

    public final void layout(int width, int height) {
        super.layout(width, height);
        this.logo.setAnchor(DeviceCaps.originX, DeviceCaps.originY);
        // Laid out first at the wrapping width so the text height is known. Auto-size is then
        // turned off and the label is shrunk to exactly its text before it is anchored at the
        // bottom center.
        this.credits.layout(this.size.x * 3 >> 2, 0);
        this.credits.setAutoSize(false);
        this.credits.layout(this.credits.getWidth(), this.credits.getTextHeight());
        this.credits.setAlignment(33);
        this.credits.setAnchor(this.size.x >> 1, this.size.y);
    }
}
