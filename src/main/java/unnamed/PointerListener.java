package unnamed;

/**
 * Receives the pointer (touch) events of the screen it is registered for, in screen coordinates.
 */
public interface PointerListener {

    public void onPointerPressed(int x, int y);

    public void onPointerDragged(int x, int y);

    public void onPointerReleased(int x, int y);
}
