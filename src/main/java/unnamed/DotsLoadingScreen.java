/*
 * Shows a centered loading label, then starts a LoaderThread once this screen is current on the
 * display and has been painted at least once. After that, each update call adds one more dot to
 * the label, cycling from zero to three dots, until setAnimating(false) stops it. Input listeners
 * are cleared so no keys or pointer events reach the old screen while loading runs. LoaderThread
 * reads the stored listener through getListener and reports back to it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class DotsLoadingScreen extends MenuButton
        implements ScreenLifecycle, Updatable {
    private final Action action;
    /**
     * Time of the last dot step. It is only written when the dots advance, so it starts at zero
     * and the first worker-start check is not held back by the 600 ms gate.
     */
    private long lastTick;
    /**
     * Null until the first qualifying update, so exactly one loader thread is ever started.
     */
    private Thread worker;
    private byte dotCount;
    private boolean animating = true;
    /**
     * Set by paint; the loader waits for it so the label is on screen before loading work begins.
     */
    private boolean drawn;

    public DotsLoadingScreen(Action action) {
        super(24);
        this.action = action;
        DeviceCaps.setKeyListener(null);
        DeviceCaps.setPointerListener(null);
        setEnabled(false);
    }

    public final void update(int deltaTime) {
        long time = System.currentTimeMillis();
        if ((time - lastTick) < 600) {
            return;
        }

        if (worker == null) {
            // Start loading only once this screen is current and has been painted
            if ((DeviceCaps.getInstance().getCurrent() != this) || !drawn) {
                return;
            }

            DeviceCaps.setKeyListener(null);
            DeviceCaps.setPointerListener(null);
            worker = new LoaderThread(this, this);
            worker.start();
            return;
        }

        if (!animating) {
            return;
        }

        lastTick = System.currentTimeMillis();
        // The & 3 wraps the count as 0, 1, 2, 3, 0, so the label never has more than three dots.
        dotCount = (byte) ((dotCount + 1) & 3);

        StringBuffer buffer = new StringBuffer(GameMIDlet.getString(24));
        for (byte i = 0; i < dotCount; i++) {
            buffer.append('.');
        }
        setLabel(buffer.toString());

        try {
            // Blocks the calling thread for the same 600 ms as the gate above.
            Thread.sleep(600);
        } catch (Exception ex) {
            // ignore
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        drawn = true;
    }

    public final void showNotify(boolean wasPaused) {
    }

    public final void hideNotify(boolean wasPaused) {
    }

    public final void setAnimating(boolean on) {
        animating = on;
    }

    public final void layout(int width, int height) {
        super.layout(width, height);
        setPosition((DeviceCaps.screenWidth - size.x) >> 1,
                (DeviceCaps.screenHeight - size.y) >> 1);
    }

    public final void sizeChanged(int width, int height) {
        setSize(size);
    }

    static Action getListener(DotsLoadingScreen screen) {
        return screen.action;
    }
}
