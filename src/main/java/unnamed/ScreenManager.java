/*
 * Runs a full-screen canvas whose frame loop lives on its own thread. Each frame swaps in any
 * screen queued by setNextScreen, updates that screen and the transition, repaints synchronously,
 * and then sleeps out the rest of frameTime. A swap rewires the key, pointer and touch slots in
 * DeviceCaps, and platform key, pointer, visibility and size events reach the screens only through
 * those slots. Frames run only after start; stop ends the loop at its next check.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas. Its frame loop swaps in the next screen at a frame boundary, updates the
 * current screen and the transition drawable, and paints the background colour, the transition
 * and the screen. Keys (through DeviceCaps.keyMap), pointer events and notifications go to the
 * listener slots in DeviceCaps, which follow the current screen.
 */
public final class ScreenManager extends Canvas implements Runnable {
    /** Minimum time of a frame in ms; not positive means no wait. */
    private final int frameTime;
    /** Largest time step handed to update, in ms. */
    private final int maxDelta;
    /**
     * The running loop thread. run continues only while this field names the calling thread, so
     * stop ends it and a later start can launch a fresh one.
     */
    private volatile Thread loop;
    private volatile Banner current;
    /**
     * Guarded by this object's lock. swapScreen takes it and clears it, so each queued screen is
     * swapped in once; a newer call before the swap replaces an older one.
     */
    private Banner next;
    private Banner transition;
    private boolean transitionOn;
    private int background;
    private final Banner[] softKeys = new Banner[3];
    /**
     * Drops repeated platform show or hide calls, so device-level enter and leave notifications
     * strictly alternate.
     */
    private boolean shown;

    ScreenManager(int frameTime, int maxDelta) {
        this.frameTime = frameTime;
        this.maxDelta = maxDelta;
        setFullScreenMode(true);
    }

    final synchronized void start() {
        // Calling start again while the loop is set does nothing.
        if (loop == null) {
            loop = new Thread(this);
            loop.start();
        }
    }

    final synchronized void stop() {
        loop = null;
    }

    public final void run() {
        long last = System.currentTimeMillis();
        while (loop == Thread.currentThread()) {
            final long now = System.currentTimeMillis();
            // Caps the step: with maxDelta 100, a 250 ms stall updates by 100. The first frame
            // gets roughly 0.
            final int delta = (int) Math.min(now - last, maxDelta);
            last = now;
            try {
                swapScreen();
                if (current instanceof Updatable) {
                    ((Updatable) current).update(delta);
                }
                if (transitionOn && transition instanceof Updatable) {
                    ((Updatable) transition).update(delta);
                }
                repaint();
                serviceRepaints();
                // For example, frameTime 40 and 15 ms of work sleeps 25 ms; 50 ms of work only
                // yields.
                final long wait = frameTime - (System.currentTimeMillis() - now);
                if (wait > 0) {
                    Thread.sleep(wait);
                } else {
                    Thread.yield();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** The screen is swapped in by the frame loop; null is ignored. */
    public final synchronized void setNextScreen(Banner screen) {
        if (screen != null) {
            next = screen;
        }
    }

    private final void swapScreen() {
        final Banner screen;
        synchronized (this) {
            if (next == null) {
                return;
            }
            screen = next;
            next = null;
        }
        // Runs while the touch slot still holds the old screen, so the old screen gets
        // hideNotify(false). Only after the slots are rewired does notifyEnter reach the new
        // screen.
        notifyLeave(false);
        current = screen;
        // A screen that implements both interfaces is fed as a FinishListener by deliverKey.
        DeviceCaps.setKeyListener(screen instanceof FinishListener || screen instanceof KeyListener ? screen : null);
        DeviceCaps.setPointerListener(screen instanceof PointerListener ? (PointerListener) screen : null);
        DeviceCaps.setTouchListener(screen instanceof ScreenLifecycle || screen instanceof ScreenListener ? screen : null);
        notifyEnter(false);
    }

    public final Banner getCurrent() {
        return current;
    }

    /** Drawable painted behind the screen, updated every frame while on. */
    public final void setTransition(Banner effect, boolean on) {
        transition = effect;
        transitionOn = on;
    }

    /** Colour the screen is cleared with; -1 leaves it as it is. */
    public final void setBackground(int color) {
        background = color;
    }

    /** Drawable shown over the screen for soft key slot (0 left, 2 right); null removes it. */
    public final void setSoftKey(byte slot, Banner item) {
        softKeys[slot] = item;
    }

    protected final void paint(Graphics g) {
        final int width = getWidth();
        final int height = getHeight();
        // Resets Banner's shared static drawing state every frame, with the clip stack rooted at
        // the full canvas.
        Banner.position.setXY(0, 0);
        Banner.clipIndex = 0;
        Banner.clipRects[0].setBounds(0, 0, width, height);
        g.setClip(0, 0, width, height);
        if (background != -1) {
            g.setColor(background);
            g.fillRect(0, 0, width, height);
        }
        if (transition != null) {
            transition.draw(g);
        }
        // Reads the volatile field once, so the null check and the draw use the same screen.
        final Banner screen = current;
        if (screen != null) {
            screen.draw(g);
        }
        // Drawn last, so the soft key drawables sit over the screen and the transition.
        for (int i = 0; i < softKeys.length; ++i) {
            if (softKeys[i] != null) {
                softKeys[i].draw(g);
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        deliverKey(translate(keyCode), true);
    }

    protected final void keyReleased(int keyCode) {
        deliverKey(translate(keyCode), false);
    }

    /** Delivers an already translated key as a press and a release. */
    public final void pressKey(int key) {
        deliverKey(key, true);
        deliverKey(key, false);
    }

    /** Key map first, then digits, '*' and '#' as they are, then the game action. */
    private final int translate(int keyCode) {
        // Values in keyMap must be Integer, or the cast below throws.
        final Object mapped = DeviceCaps.keyMap.get(new Integer(keyCode));
        if (mapped != null) {
            return ((Integer) mapped).intValue();
        }
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return keyCode;
        }
        try {
            // getGameAction throws IllegalArgumentException for an invalid code, and 0 means no
            // action; in both cases the raw code is returned.
            final int action = getGameAction(keyCode);
            if (action != 0) {
                return action;
            }
        } catch (IllegalArgumentException e) {
        }
        return keyCode;
    }

    private static final void deliverKey(int key, boolean pressed) {
        final Object listener = DeviceCaps.getKeyListener();
        // FinishListener is tested first; a listener that is neither kind gets nothing.
        if (listener instanceof FinishListener) {
            if (pressed) {
                ((FinishListener) listener).keyPressed(key);
            } else {
                ((FinishListener) listener).keyReleased(key);
            }
        } else if (listener instanceof KeyListener) {
            if (pressed) {
                ((KeyListener) listener).onKeyPressed(key);
            } else {
                ((KeyListener) listener).onKeyReleased(key);
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        final PointerListener listener = DeviceCaps.getPointerListener();
        if (listener != null) {
            listener.onPointerPressed(x, y);
        }
    }

    protected final void pointerDragged(int x, int y) {
        final PointerListener listener = DeviceCaps.getPointerListener();
        if (listener != null) {
            listener.onPointerDragged(x, y);
        }
    }

    protected final void pointerReleased(int x, int y) {
        final PointerListener listener = DeviceCaps.getPointerListener();
        if (listener != null) {
            listener.onPointerReleased(x, y);
        }
    }

    /**
     * Tells the current touch listener it is visible again, with the flag true for a device event.
     */
    protected final void showNotify() {
        if (!shown) {
            shown = true;
            notifyEnter(true);
        }
    }

    protected final void hideNotify() {
        if (shown) {
            shown = false;
            notifyLeave(true);
        }
    }

    protected final void sizeChanged(int width, int height) {
        // Stores the new size in DeviceCaps before the listener hears of it.
        DeviceCaps.setScreenSize(width, height);
        final Object listener = DeviceCaps.getTouchListener();
        if (listener instanceof ScreenLifecycle) {
            ((ScreenLifecycle) listener).sizeChanged(width, height);
        } else if (listener instanceof ScreenListener) {
            ((ScreenListener) listener).sizeChanged(width, height);
        }
    }

    /** The screen became current (again). */
    private static final void notifyEnter(boolean device) {
        final Object listener = DeviceCaps.getTouchListener();
        // ScreenLifecycle takes precedence, so a listener implementing both interfaces gets only
        // showNotify.
        if (listener instanceof ScreenLifecycle) {
            ((ScreenLifecycle) listener).showNotify(device);
        } else if (listener instanceof ScreenListener) {
            ((ScreenListener) listener).onShow(device);
        }
    }

    /** The screen stops being shown. */
    private static final void notifyLeave(boolean device) {
        final Object listener = DeviceCaps.getTouchListener();
        if (listener instanceof ScreenLifecycle) {
            ((ScreenLifecycle) listener).hideNotify(device);
        } else if (listener instanceof ScreenListener) {
            ((ScreenListener) listener).onHide(device);
        }
    }
}
