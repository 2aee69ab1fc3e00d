/*
 * Wipes from one Banner screen to another behind a tiled strip sliding down the screen. start
 * saves each screen's rect and swaps in a shared clip rect. update moves the strip by the ticker
 * and moves both clips' split to the strip's middle. finish restores the saved rects and reports
 * id 1 to the listener.
 */
package unnamed;

/**
 * Generic full-screen transition.
 */
public final class FadeTransition extends TileFill {
	
	private final Rect clipFrom = new Rect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);
	private final Rect clipTo = new Rect(0, 0, Short.MAX_VALUE, Short.MAX_VALUE);

	private final FrameListener listener;
	
	private final Ticker timer = new Ticker();
	
	private Rect fromRect;
	private Rect toRect;
	private Banner fromScreen;
	private Banner toScreen;
	
	/** Creates a new transition that reports to the specified listener. */
	public FadeTransition(FrameListener listener) {
		super(new ImageSprite("/transition.png"));
		this.listener = listener;
		layout(Short.MAX_VALUE, tile.getHeight());
		setAnchor(5);
		setVisible(false);
	}

	public final void update(int delta) {
		if (!visible)
			return;
		super.update(delta);
		translate(0, timer.step(delta));
		if (getY() >= DeviceCaps.screenHeight) {
			finish();
		} else {
			// Splits both screens at the current edge
			clipTo.height = clipFrom.y = getY() + (getHeight() >> 1);
		}
	}
	
	private final void finish() {
		setVisible(false);
		if (fromScreen != null) {
			fromScreen.setRect(fromRect);
		}
		toScreen.setRect(toRect);
		fromScreen = null;
		toScreen = null;
		listener.onSequenceEnd(1, 0);
	}
	
	/**
	 * Starts the transition between the specified screens.
	 */
	public final void start(Banner fromScreen, Banner toScreen) {
		// A restart mid-run first restores the saved rects, so a clip rect is never saved as a
		// screen's own rect.
		if (isVisible())
			finish();
		moveTo(0, -getHeight());
		// E.g. a 320-pixel-high screen gives 320 * 1000 / 666 = 480.
		timer.setSpeed(DeviceCaps.screenHeight * 1000 / 666);
		this.fromScreen = fromScreen;
		this.toScreen = toScreen;
		toRect = toScreen.getRect();
		if (fromScreen != null) {
			fromRect = fromScreen.getRect();
			fromScreen.setRect(clipFrom);
		}
		toScreen.setRect(clipTo);
		setVisible(true);
		// A zero-delta update sets the split for the starting position before the first frame is
		// drawn.
		update(0); 
	}
}
