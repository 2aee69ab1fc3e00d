/*
 * Yields the CPU, then makes a GameScreen the midlet's pending screen. It ends the loading
 * animation and switches to screen 5.
 */
package unnamed;

import screens.GameMIDlet;

public class YieldAction implements Action {

    private final GameMIDlet midlet;

    public YieldAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void perform(DotsLoadingScreen loading) {
        // libera a CPU para outras threads
        Thread.yield();
        // An existing pending screen is kept, so a repeated run does not build a second one.
        if (GameMIDlet.getPendingScreen(midlet) == null) {
            GameMIDlet.setPendingScreen(midlet, new GameScreen());
        }
        loading.setAnimating(false);
        DateUtil.setScreen(5);
    }
}
