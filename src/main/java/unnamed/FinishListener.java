package unnamed;

/**
 * Receives the translated key presses and releases of the screen it is registered for.
 */
public interface FinishListener {

    public void keyPressed(int keyCode);

    public void keyReleased(int keyCode);
}
