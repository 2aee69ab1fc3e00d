package unnamed;

/**
 * Receives the translated key presses and releases of the screen it is registered for.
 */
public interface KeyListener {

    public void onKeyPressed(int key);

    public void onKeyReleased(int key);
}
