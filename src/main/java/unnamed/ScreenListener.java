package unnamed;

/**
 * Visibility and size notifications of a screen, as in ScreenLifecycle: onShow comes when the
 * screen becomes current (or current again), onHide when it stops being shown; the flag is true
 * for a device event.
 */
public interface ScreenListener {

    public void onShow(boolean flag);

    public void onHide(boolean flag);

    public void sizeChanged(int width, int height);
}
