package unnamed;

import java.util.Hashtable;

/**
 * Static face of the game canvas: screen geometry, the key map and the listener slots that the
 * canvas delivers its events to.
 */
public final class DeviceCaps {
    public static int screenWidth;
    public static int screenHeight;
    /** Centre of the screen. */
    public static int originX;
    public static int originY;
    /** Raw key code (Integer) to the key the screens receive (Integer). */
    public static Hashtable keyMap = new Hashtable();

    /** FinishListener or KeyListener. */
    private static Object keyListener;
    private static PointerListener pointerListener;
    /** ScreenLifecycle or ScreenListener. */
    private static Object touchListener;

    /** Starts the key map over with the soft keys: left confirms, right goes back, clear erases. */
    public static final void initKeyMap() {
        keyMap = new Hashtable();
        keyMap.put(new Integer(-6), new Integer(0xFF0001));
        keyMap.put(new Integer(-7), new Integer(0xFF0002));
        keyMap.put(new Integer(-8), new Integer(0xFF0003));
    }

    static final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        originX = width >> 1;
        originY = height >> 1;
    }

    public static final ScreenManager getInstance() {
        return DateUtil.midlet.screenManager;
    }

    public static final Object getKeyListener() {
        return keyListener;
    }

    public static final void setKeyListener(Object listener) {
        keyListener = listener;
    }

    public static final PointerListener getPointerListener() {
        return pointerListener;
    }

    public static final void setPointerListener(PointerListener listener) {
        pointerListener = listener;
    }

    public static final Object getTouchListener() {
        return touchListener;
    }

    public static final void setTouchListener(Object listener) {
        touchListener = listener;
    }
}
