package unnamed;

/**
 * Visibility and size notifications of a screen. The flag is true for a device event (the
 * application was hidden or shown again) and false when screens are swapped. showNotify comes
 * when the screen becomes current (or current again), hideNotify when it stops being shown.
 */
public interface ScreenLifecycle {

    public void showNotify(boolean wasPaused);

    public void hideNotify(boolean wasPaused);

    public void sizeChanged(int width, int height);
}
