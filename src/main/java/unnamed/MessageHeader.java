package unnamed;

import screens.GameMIDlet;

/**
 * A header made of a banner strip, a bar below it and a message line.
 */
public final class MessageHeader extends SpriteGroup {
	
	/**
	 * The message line.
	 */
	private final MessageMenu messageLine;
	/**
	 * The bar below the banner.
	 */
	private final TileFill bar = new TileFill(new ImageSprite("/banker/bar.png"));
	/**
	 * The logo banner.
	 */ 
	private final Banner banner;
	/**
	 * The animator for the banner.
	 */
	private final Ticker ticker;
	/**
	 * The images that make up the banner strip.
	 */
	private static ImageSprite[] splashFrames;
	/**
	 * The current state: 0 banner shown, 1 banner scrolling up,
	 * 2 banner hidden, 3 banner scrolling down.
	 */
	protected byte state;
	/**
	 * The message shown when the delay runs out.
	 */
	private String pendingText;
	private short delay;
	
	/** Creates a new instance. */
	public MessageHeader() {
		// Capacity for the four children added below: the bar, the banner, and the message line.
		super(4);

		add(bar);

		banner = createSplashStrip();
		add(banner);
		// The group takes the banner's size, so the message line and the ticker speed below are
		// based on the banner height.
		layout(banner.getWidth(), banner.getHeight());

		messageLine = new MessageMenu(0, null);
		messageLine.setVerticalAlign((byte) 2);
		messageLine.setHorizontalAlign((byte) 4);
		add(messageLine);

		// The bar is stretched to Short.MAX_VALUE so it spans any screen width.
		bar.layout(Short.MAX_VALUE, bar.getHeight());

		// Speed is the height times 1000 / 400; for example, height 60 gives 150.
		ticker = new Ticker(getHeight() * 1000 / 400);
		setState(0);
	}
	public static final ComponentGroup createSplashStrip() {
		// The frame images are loaded once and kept for all callers. Each call still builds a new
		// strip of per-frame sprites.
		if (splashFrames == null) {
			splashFrames = new ImageSprite[3];
			for (byte idx = 0; idx < splashFrames.length; ++idx)
				splashFrames[idx] = new ImageSprite("/splash/topa_" + idx + ".png");
		}
		ComponentGroup strip = new ComponentGroup(3);
		int offset = 0;
		for (byte idx = 0; idx < splashFrames.length; ++idx) {
			ImageSprite frame = new ImageSprite(splashFrames[idx]);
			strip.add(frame);
			frame.moveTo(offset, 0);
			offset += frame.getWidth();
		}
		// The strip height comes from the first frame only.
		strip.layout(offset, splashFrames[0].getHeight());
		return strip;
	}
	/**
	 * Shows the specified text after the specified delay.
	 */
	public final void showMessage(int id, int timeout) {
		setMessage(GameMIDlet.getString(id), timeout);
	}
	public final void setMessage(String text, int timeout) {
		pendingText = text;
		// Timeouts above Short.MAX_VALUE wrap when cast to short.
		delay = (short)timeout;
	}
	public final void setMessageFont(BitmapFont font) {
		messageLine.setFont(font);
		layoutMessage();
	}
	private final void layoutMessage() {
		messageLine.layout(getWidth(), messageLine.getFont().getHeight());
		messageLine.moveTo(0, (getHeight() - messageLine.getHeight()) >> 1);
		final int messageWidth = messageLine.getFont().getStringWidth(
				messageLine.getText());
		// Text narrower than the header is centred; wider text starts at scroll 0.
		messageLine.setTextOffset(messageWidth < getWidth() ? 
				(getWidth() - messageWidth) >> 1
				: 0);
	}
	public final void update(int delta) {
		super.update(delta);
		switch (state) {
		case 1:
			scrollBanner(ticker.step(delta));
			if (bar.getY() <= 0)
				setState(2);
			break;
		case 3:
			scrollBanner(ticker.step(delta));
			if (banner.getY() >= 0)
				setState(0);
			break;
		}
		// When the countdown reaches zero, the pending text is shown and the banner starts
		// scrolling up.
		if (delay > 0) {
			delay -= delta;
			if (delay <= 0)
				setState(1);
		}
	}
	
	public final void setState(int newState) {
		switch (newState) {
		case 1:
			// A negative speed moves the banner up; state 3 makes the speed positive again.
			ticker.setSpeed(-Math.abs(ticker.getSpeed()));
			messageLine.setText(pendingText, false);
			layoutMessage();
			scrollBanner(0);
			break;
		case 2:
			// This snaps the banner fully above the top, at y = -height.
			scrollBanner(-banner.getHeight() - banner.getY());
			break;
		case 3:
			ticker.setSpeed(Math.abs(ticker.getSpeed()));
			break;
		case 0:
			scrollBanner(-banner.getY());
			break;
		}
		state = (byte)newState;
	}

	private final void scrollBanner(int offset) {
		banner.translate(0, offset);
		// The bar and the message line follow the banner on every scroll step.
		bar.moveTo(0, banner.getY() + banner.getHeight());
		messageLine.moveTo(messageLine.getX(), bar.getY() + 
				((getHeight() - messageLine.getHeight()) >> 1));
	}
}
