/*
 * Shows the 26 prize values as bars with labels on a panel that slides in from the left, tracks
 * which prizes are still unopened, and derives statistics and an offer from them. setState runs a
 * hidden, sliding-in, shown, sliding-out cycle, and update advances the progress along a BarLayout
 * path. Entering the shown state plays an opening flash for each box cleared by removeValue since
 * the last showing. Animation ends come back through onSequenceEnd, and each slide's end goes to
 * the listener with id 2. reset sets the flags, timers and shine sprites that the shown state
 * relies on.
 */
package unnamed;

import java.util.Vector;

import screens.GameMIDlet;

/**
 * The panel of value boxes that slides in from the left.
 */
public final class ValueBoxes extends SpriteGroup
		implements PointerListener, FrameListener {
	 
	/**
	 * The arrays of the two views for each value box.
	 */
	private final BoxBar[] boxBars = new BoxBar[26];
	/**
	 * Price labels over each bar, in font 5 until the box's opening animation ends, then font 6.
	 */
	private final TextLabel[] boxes = new TextLabel[26];
	
	/**
	 * Slot 0 also serves as the template copied into every slot by reset; entries are nulled once
	 * their animation ends.
	 */
	private final AnimatedSprite[] shineAnims = new AnimatedSprite[boxBars.length];

	/**
	 * Flags defining the set of not-opened box values.
	 */
	private final boolean[] filled = new boolean[boxBars.length];
	/**
	 * Font 6 copies of the price labels, present only while a box's opening flash runs.
	 */
	private final TextLabel[] flashSprites = new TextLabel[boxBars.length];
	/**
	 * Elapsed flash time from 0 to 600, or -1 when no flash runs.
	 */
	private final short[] flashTimers = new short[boxBars.length];

	private final ToggleSwitch background;
	private final BorderFrame valuesHeader;
	private final Banner splash;
	/**
	 * Caller-owned rect that updateBounds keeps set to the area right of the panel.
	 */
	private final Rect scrollState;

	private final Point scrollPos = new Point();
	
	/**
	 * The listener to be notified by events.
	 */
	private final FrameListener listener;

	/**
	 * The path along which the panel slides.
	 */
	private final BarLayout barLayout = new BarLayout();
	
	/**
	 * The current state: 0 hidden, 1 sliding in, 2 shown, 3 sliding out.
	 */
	protected byte state;
	/**
	 * The slide progress, from 0 to 620.
	 */
	protected int progress;
	/**
	 * Starts at 26, but removeValue stores countFilled here, which is the unopened count minus
	 * one.
	 */
	private byte filledCount;

	/**
	 * Creates the value boxes.
	 */
	public ValueBoxes(FrameListener listener, Rect scrollState) { 
		super(82); 
		GameMIDlet.log("valuesBox" + ".início");
		
		this.listener = listener;
		this.scrollState = scrollState;

		background = new ToggleSwitch();
		add(background);
		GameMIDlet.log("valuesBox" + ".ledPattern");

		valuesHeader = new BorderFrame();
		add(valuesHeader);
		GameMIDlet.log("valuesBox" + ".border");

		final int[] prizeValues = GameScreen.prizeValues;
		boxBars[0] = new BoxBar();
		for (int idx = 0; idx < boxBars.length; ++idx) {
			// The argument is read before slot 0 is overwritten, so index 0 also gets a copy of
			// the first bar's sprite.
			final BoxBar boxBar = new BoxBar(BoxBar.getBar(boxBars[0]));
			boxBars[idx] = boxBar;
			// Bar i's sequence-end events reach onSequenceEnd with id i, below 26.
			boxBar.attach(this, idx);
			add(boxBar);
			final TextLabel text = new TextLabel(5, 
					GameMIDlet.formatMoneyShort(prizeValues[idx], false));
			boxes[idx] = text;
			add(text);
		}
		GameMIDlet.log("valuesBox" + ".boxes");

		filledCount = (byte)boxBars.length;
		splash = MessageHeader.createSplashStrip();
		splash.setAnchor(17);
		add(splash);
		GameMIDlet.log("valuesBox" + ".logo");
	}
	public final void reset() {
		filledCount = (byte)boxBars.length;
		for (byte idx = 0; idx < boxBars.length; ++idx)
			filled[idx] = true;
		// Compact devices skip shines; otherwise the template is loaded once into slot 0.
		if (!GameMIDlet.isCompact() && shineAnims[0] == null)
			shineAnims[0] = new AnimatedSprite("/shine");
		for (int i = 0; i < boxBars.length; ++i) {
			remove(flashSprites[i]);
			flashSprites[i] = null;
			if (!GameMIDlet.isCompact()) {
				remove(shineAnims[i]);
				// Slot 0 is replaced by a copy of itself, so every slot gets a fresh animation
				// from the same template.
				shineAnims[i] = new AnimatedSprite(shineAnims[0]);
				// Ids are offset by 26 so onSequenceEnd can tell a shine's end from a bar's.
				shineAnims[i].setListener(this, boxBars.length + i);
			}
			flashTimers[i] = -1;
			boxBars[i].setState(0);
			boxes[i].setFontIndex(5);
		}
		setState(0);
	}

	public final int[] getFilledValues() {
		final Vector valuesVec = new Vector();
		for (byte idx = 0; idx < boxBars.length; ++idx) {
			if (filled[idx])
				valuesVec.addElement(new Integer(GameScreen.prizeValues[idx]));
		}
		int[] values = new int[valuesVec.size()];
		for (byte idx = 0; idx < values.length; ++idx)
			values[idx] = ((Integer)valuesVec.elementAt(idx)).intValue();
		return values;
	}
	public final int getMaxValue() {
		// Returns the prize of the highest-index unopened box; getMinValue does the same from the
		// lowest index. Both throw once every box is opened.
		for (byte idx = (byte)(boxBars.length - 1); idx >= 0; --idx) {
			if (filled[idx])
				return GameScreen.prizeValues[idx];
		}
		throw new IllegalStateException();
	}
	public final int getMinValue() {
		for (byte idx = 0; idx < boxBars.length; ++idx) {
			if (filled[idx])
				return GameScreen.prizeValues[idx];
		}
		throw new IllegalStateException();
	}
	public final int getLowerQuartileValue() {
		// Counts up from index 0 to the unopened box of rank 2 + (filledCount - 1) / 2;
		// filledCount 26 gives the 14th. It throws if fewer boxes are unopened than that rank.
		int remaining = filledCount - 1;
		remaining = 2 + remaining / 2;
		for (int idx = 0; idx < boxBars.length; ++idx) {
			if (filled[idx] && --remaining == 0)
				return GameScreen.prizeValues[idx];
		}
		throw new IllegalStateException();
	}
	public final int getUpperQuartileValue() {
		// Same walk from the top down, to rank 2 + (filledCount - 1) / 3; filledCount 26 gives the
		// 10th-highest unopened box.
		int remaining = filledCount - 1;
		remaining = 2 + remaining / 3;
		for (int idx = boxBars.length - 1; idx >= 0; --idx) {
			if (filled[idx] && --remaining == 0)
				return GameScreen.prizeValues[idx];
		}
		throw new IllegalStateException();
	}
	public final Point computeStats() {
		// Only indices 19 to 25 count: x is the smallest unopened prize above the high threshold,
		// y those prizes as a percentage of filledCount + 1, e.g. 3 with filledCount 9 gives 300 /
		// 10 = 30.
		int bestValue = GameScreen.prizeValues[boxBars.length - 1]; // Use highest prize
		byte bestValues = 0;
		for (byte idx = 19; idx < boxBars.length; ++idx) {
			if (filled[idx]) {
				if (GameScreen.prizeValues[idx] > GameScreen.highThreshold()) {
					++bestValues;
					if (bestValue > GameScreen.prizeValues[idx])
						bestValue = GameScreen.prizeValues[idx];
				}
			}
		}
		// No high values left: walks down over the opened boxes below them
		if (bestValues <= 0) {
			// Stops at the first unopened box or at index 1; if index 18 is unopened, the top
			// prize stays.
			for (byte idx = 18; idx > 0 && !filled[idx]; --idx)
				bestValue = GameScreen.prizeValues[idx];
		}
		return new Point(bestValue,  (100 * bestValues) / (filledCount + 1));
	}
	public final int computeOffer(int round) {
		// Rounds past 10 pay no more; round 4 offers 40% of the mean unopened prize.
		int factor = Math.min(round, 10);
		
		int avg = 0;

		int nvalues = 0;
		for (byte idx = 0; idx < boxBars.length; ++idx) {
			if (filled[idx]) {
				avg += GameScreen.prizeValues[idx];
				++nvalues;
			}
		}
		// With no unopened box the mean stays 0, which the rounding below turns into 100.
		if (nvalues > 0)
			avg /= nvalues;

		avg = (factor * avg) / 10;
		// Rounds up to the next hundred, and large amounts to the next hundred thousand
		avg = (avg + (100 - (avg % 100)));
		// E.g. mean 12345 in round 4 gives 4938, then 5000; an exact 500 still becomes 600, and
		// 250000 becomes 250100, then 300000.
		if (avg > 100000)
			avg = avg  + 100000 - (avg % 100000);

		return avg;
	}
	/**
	 * Returns the number of not-opened boxes minus one.
	 */
	public final byte countFilled() {
		byte remaining = -1;
		for (byte idx = 0; idx < boxBars.length; ++idx) {
			if (filled[idx])
				++remaining;
		}
		return remaining;
	}
	
	public final void removeValue(int v) {
		// Only the first box with that prize is cleared; a value matching no box changes nothing.
		for (byte idx = 0; idx < boxBars.length; ++idx) {
			if (GameScreen.prizeValues[idx] == v) {
				filled[idx] = false;
				filledCount = countFilled();
				break;
			}
		}
	}

	public final byte getState() {
		return state;
	}
	
	public final void setState(int newState) {
		switch (newState) {
		case 0:
			// updateBounds here still reads the previous state, since state is stored only at the
			// end.
			setVisible(false);
			progress = 0;
			moveTo(-getWidth(), 0);
			updateBounds();
			break;
		case 1:
			// A slide-in request is ignored when the panel is shown and resting at the path's end.
			if (state == 2 && getX() == barLayout.fourthBar.x)
				return;
			progress = 0;
			// Slides from wherever the panel is, possibly dragged part way out, to x 0.
			setScrollTarget(getX(), 0);
			updateScroll();
			setVisible(true);
			break;
		case 2:
			setVisible(true);
			// Jumps to the path's end, then starts the flash once for each bar still in sequence 0
			// whose box is opened.
			progress = 620;
			updateScroll();
			for (byte idx = 0; idx < boxBars.length; ++idx) {
				switch (boxBars[idx].getState()) {
				case 0:
					if (!filled[idx]) {
						SoundPlayer.play(9);
						boxBars[idx].setState(1);
						// This copy covers the label, and update reveals it through a widening
						// clip.
						flashSprites[idx] = new TextLabel(6, boxes[idx].getText());
						flashSprites[idx].setPosition(boxes[idx].getPosition());
						flashSprites[idx].setSize(boxes[idx].getSize());
						flashTimers[idx] = 0;
						add(flashSprites[idx]);
						if (!GameMIDlet.isCompact())
							add(shineAnims[idx]);
					}
					break;
				}
			}
			break;
		case 3:
			// Ignored if the panel is already sliding out, or if it is hidden and at the path
			// start.
			if (state == 0 && getX() == barLayout.firstBar.x || newState == state)
				return;
			progress = 620;
			// Progress counts down from 620 in update, so the panel runs from the current x back
			// toward -width.
			setScrollTarget(-getWidth(), getX());
			updateScroll();
			setVisible(true);
			if (state != newState)
				listener.onSequenceEnd(2, newState);
			break;
		}
		state = (byte)newState;
	}

	private final void setScrollTarget(int from, int to) {
		// The last two points both equal the target and the second is the midpoint; interpolate
		// walks these four points.
		barLayout.firstBar.setXY(from, getY());
		barLayout.secondBar.setXY((from + to) >> 1, getY());
		barLayout.thirdBar.setXY(to, getY());
		barLayout.fourthBar.setXY(to, getY());
	}

	public final void update(int delta) {
		switch (state) {
		case 0:
			return;
		case 1:
			progress += delta;
			updateScroll();
			if (progress >= 620) {
				setState(2);
				listener.onSequenceEnd(2, state);
			}
			break;
		case 2: {
			final Point pos = new Point(getPosition());
			for (byte idx = 0; idx < boxBars.length; ++idx) {
				if (flashTimers[idx] >= 0) {
					flashTimers[idx] += delta;
					// The clip width grows linearly with the timer; 300 units into a 124-pixel bar
					// reveal 62 pixels.
					flashSprites[idx].setRect(new Rect(pos.x + boxBars[idx].getX(), 0, 
							flashTimers[idx] * boxBars[idx].getWidth() / 600, getHeight()));
					if (flashTimers[idx] >= 600) {
						flashTimers[idx] = -1;
						// Compact devices have no shine whose end would call onSequenceEnd, so it
						// is called here to finish the flash.
						if (GameMIDlet.isCompact())
							onSequenceEnd(boxBars.length + idx, 0);
					}
				}
			}
			break;
		}
		case 3: {
			final int oldProgress = progress;
			progress -= delta;
			updateScroll();
			// Requiring the previous progress to be non-positive as well holds the panel at the
			// path start for one more update before it hides.
			if (progress <= 0 && oldProgress <= 0) {
				setState(0);
				listener.onSequenceEnd(2, state);
			}
			break;
		}
		}
		super.update(delta);
	}
	
	/**
	 * Moves the panel to the position for the current progress.
	 */
	private final void updateScroll() {
		// Progress becomes a fixed-point fraction of 620, clamped to 0..65536, so overshoot in
		// either direction stays at an end of the path.
		final int realProgress = MathUtil.clamp(MathUtil.toFixed(progress, 620), 
				0, 65536);
		
		Point pos = new Point();
		barLayout.interpolate(pos, realProgress);
		moveTo(pos.x, 0);
		updateBounds();
	}
	
	/**
	 * Updates the area to the right of the panel.
	 * Call this whenever the x position changes.
	 */
	private final void updateBounds() {
		if (state == 0) {
			scrollState.x = 0;
			scrollState.width = getWidth();
		} else {
			// E.g. a 240-wide panel dragged to x -60 leaves an area from x 180, 60 wide.
			scrollState.x = getX() + getWidth();
			scrollState.width = getWidth() - scrollState.x;
		}
	}

	public final void layout(int width, int height) {
		super.layout(width, height);
		//Background
		background.setSize(size);

		// Landscape uses 3 columns: 8 full rows plus an end row of 2, 9 rows in all; portrait uses
		// 2 columns of 13.
		final byte numCols = (byte)(width > height ? 3 : 2);
		int midRows = boxBars.length / numCols;
		final int midPrizes = boxBars.length % numCols;
		final int endRows = midPrizes == 0 ? midRows : midRows + 1;
	
		//Value logo
		final int panelHeight = height - ((splash.getY() << 1)
				+ (valuesHeader.getTopHeight() << 1));
	
		// The logo shows only if the height left after its offset and the border tops exceeds all
		// rows at 21 pixels each.
		if (!(panelHeight > endRows * 21))
			splash.setVisible(false);
		else {
			splash.setAnchor(width >> 1, 7);
			splash.setVisible(true);
		}
		
		//Borders
		final int panelWidth = MathUtil.min(
				numCols == 2 ? 325 : 464, width);
		// The panel is capped at 325 by 513 in portrait or 464 by 369 in landscape; without the
		// logo it takes the full height.
		final int panelH = splash.isVisible() ? MathUtil.min(numCols == 2 ? 
				513 : 369, height - ((splash.getY() << 1) + splash.getHeight()))
				: height;
		valuesHeader.layout(panelWidth, panelH);

		valuesHeader.moveTo((width - panelWidth) >> 1, 
			splash.isVisible() 
				? ((((splash.getY() << 1) + splash.getHeight()) + 
						7) + (height - panelH)) >> 1
				: (height - panelH) >> 1);

		//Padding
		final int panelMidWidth = panelWidth - (valuesHeader.getLeftWidth() << 1);
		final int panelMidHeight = panelH - (valuesHeader.getTopHeight() << 1);
		
		// Space beyond the 124-by-21 boxes splits into numCols + 1 gaps, and half the remainder
		// centres the grid; e.g. inner width 390 with 3 columns leaves 18, gaps of 4 and a 1-pixel
		// shift.
		final int boxAreaWidth = MathUtil.max(panelMidWidth - (numCols * 124), 0);
		final int boxAreaHeight = MathUtil.max(panelMidHeight - (endRows * 21), 0);
		
		final int padX = boxAreaWidth / (numCols + 1);
		final int padY = boxAreaHeight / (endRows + 1); 
		
		int xPos = (valuesHeader.getX() + valuesHeader.getLeftWidth()) + padX + 
				((boxAreaWidth % (numCols + 1)) >> 1);
		int yPos = (valuesHeader.getY() + valuesHeader.getTopHeight()) + padY + 
				((boxAreaHeight % (endRows + 1)) >> 1);

		// Value boxes
		for (int idx = 0, col = 0; col < numCols; ++col) {
			// Boxes fill column by column, top to bottom.
			yPos = (valuesHeader.getY() + valuesHeader.getTopHeight()) + padY + 
					((boxAreaHeight % (endRows + 1)) >> 1);
			for (int row = 0; row < midRows; ++row, ++idx) {
				placeBox(idx, xPos, yPos);
				yPos += 21 + padY;
			}
			xPos += 124 + padX;
		}

		// End row
		if (midPrizes > 0) {
			// The leftover boxes are centred under the grid, at the y left after the last column's
			// rows.
			xPos = (valuesHeader.getX() + (valuesHeader.getWidth() >> 1)) 
			- (((midPrizes * 124) + (midPrizes - 1) * padX) >> 1);
			
			for (int idx = boxBars.length - midPrizes; 
					idx < boxBars.length; ++idx) {
			placeBox(idx, xPos, yPos);
				xPos += 124 + padX;
			}
		}

		// Re-applies the slide position, since a new width moves both the hidden x and the path.
		updateScroll();
	}

	private final void placeBox(final int i, int x, int y) {
		final BoxBar boxBar = boxBars[i];
		final TextLabel boxText = boxes[i];
		boxBar.moveTo(x, y);
		// Right-aligns the label 5 pixels inside the bar and centres it vertically.
		boxText.moveTo(boxBar.getX() + (124 - (5 + 
				boxText.getWidth())), boxBar.getY() + 
				((21 - boxText.getHeight()) >> 1));
		if (flashSprites[i] != null) {
			flashSprites[i].setPosition(boxText.getPosition());
		}
		if (shineAnims[i] != null && !GameMIDlet.isCompact()) {
			shineAnims[i].moveTo(boxBar.getX() + (boxBar.getWidth() >> 1) 
					- (shineAnims[i].getWidth() >> 1), boxBar.getY() + 
					(boxBar.getHeight() >> 1) - (shineAnims[i].getHeight() >> 1));
		}
	}

	public final boolean handlePress() {
		// Toggles: hidden or sliding out starts a slide in and returns true; shown or sliding in
		// starts a slide out and returns false.
		switch (state) {
		case 0:
		case 3:
			setState(1);
			break;
		default:
			setState(3);
			return false;
		}
		return true;
	}

	/**
	 * True while the panel is hidden or sliding out.
	 */
	public final boolean isHidden() {
		switch (state) {
		case 3:
		case 0:
			return true;
		default:
			return false;
		}
	}
	
	
	public final void onSequenceEnd(int id, int sequence) {
		// Bar animations end on sequence 2; higher ids end a shine, or a flash on compact devices,
		// leaving the label in font 6.
		if (id < boxBars.length) {
			final BoxBar boxBar = boxBars[id];
			boxBar.setState(2);
		} else {
			id -= boxBars.length;
			boxes[id].setFontIndex(6);
			remove(flashSprites[id]);
			flashTimers[id] = -1;
			flashSprites[id] = null;
			if (!GameMIDlet.isCompact()) {
				remove(shineAnims[id]);
				shineAnims[id] = null;
			}
		}
	}
	public final void onFrameChanged(int id, int frame) {}
	
	public final void onPointerDragged(int x, int y) {
		switch (state) {
		case 2:
			// Moves by the pointer's x change since the last event, never right of x 0.
			moveTo(Math.min(0, getX() + x - scrollPos.x), getY());
			updateBounds();
			scrollPos.setXY(x, y);
			break;
		}
	}
	
	public final void onPointerPressed(int x, int y) {
		switch (state) {
		case 2:
			scrollPos.setXY(x, y);
			break;
		}
	}
	
	public final void onPointerReleased(int x, int y) {
		switch (state) {
		case 2:
			// Released less than a tenth of the width out, e.g. above -24 for width 240, the panel
			// slides back in; otherwise it slides out.
			setState(getX() > getWidth() / -10 ? 1
					: 3);
			break;
		}
	}
}
