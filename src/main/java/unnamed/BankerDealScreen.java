/*
 * Runs the deal or no-deal decision. Arrow keys or taps on the arrows toggle which of the two
 * images shows, and a confirm key starts either the button animation (deal) or the glasses
 * animation (no deal). onSequenceEnd moves the finished sprite to sequence 2, and update then
 * counts 2200 ms before reporting the result to the listener. setActive(true) must come first,
 * since input is ignored while inactive. setVisible loads the background, table image and glasses
 * lazily, and in compact mode drops them again when hidden. A mutex guards the state that input,
 * visibility and update calls share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import screens.GameMIDlet;

/**
 * Deal or no-deal choice screen. After the choice is confirmed and its animation has run, the
 * listener gets onSequenceEnd(3, 0) for a deal or onSequenceEnd(3, 1) for no deal.
 */
public final class BankerDealScreen extends SpriteGroup implements FrameListener {

	private final MessageHeader messageBox;

	/**
	 * True while the deal image is the one shown; read on confirm to pick which animation runs.
	 */
	private boolean dealChosen;

	private final AnimatedSprite dealArrow, noDealArrow;
	private final ImageSprite dealImage, noDealImage;

	private final AnimatedSprite actionButton;

	private final TileFill table;

	private AnimatedSprite[] glasses;

	private final SplashEffect hand;

	/**
	 * 0 means no arrow is pressed, 1 the deal arrow and 2 the no-deal arrow; releasing either
	 * arrow toggles the choice.
	 */
	private byte arrowState;

	private final FrameListener listener;

	private boolean active;

	private final SpriteGroup scene;

	private BankerScreen background;

	/**
	 * -1 while waiting for confirmation; set to 0 on confirm, then counts milliseconds once the
	 * confirm animation reaches sequence 2.
	 */
	private short timer;

	/**
	 * Set on confirm so later key presses are ignored until setActive resets it.
	 */
	private boolean roundDone;

	private final Mutex mutex = new Mutex();

	public BankerDealScreen(FrameListener listener) {
		// Room for seven children: scene, hand, message box, two arrows and two images.
		super(7);
		this.listener = listener;

		scene = new SpriteGroup(5);
		add(scene);

		scene.add(new BarBackground());
		hand = new SplashEffect(scene.getPosition(), scene.getViewport());
		add(hand);

		messageBox = new MessageHeader();
		messageBox.setMessageFont(GameMIDlet.getFontById(7));
		messageBox.setAnchor(Graphics.HCENTER | Graphics.TOP);
		add(messageBox);

		// mesa, botão de ação
		table = new TileFill(new ImageSprite("/banker/table.png"));
		// The Short.MAX_VALUE width lets the tiled table span any screen width.
		table.setSize(Short.MAX_VALUE, table.getHeight());
		scene.add(table);

		actionButton = new AnimatedSprite("/banker/button");
		// Index 1 identifies the button in onSequenceEnd; the glasses use 0.
		actionButton.setListener(this, 1);
		actionButton.setAnchor(Graphics.BOTTOM | Graphics.HCENTER);
		scene.add(actionButton);

		// arrows
		dealArrow = new AnimatedSprite("/banker/arrow");
		dealArrow.setTransform(Sprite.TRANS_MIRROR);
		dealArrow.setAnchor(Graphics.VCENTER | Graphics.RIGHT);
		add(dealArrow);

		noDealArrow = new AnimatedSprite(dealArrow);
		noDealArrow.setAnchor(Graphics.VCENTER | Graphics.LEFT);
		add(noDealArrow);

		// images
		dealImage = new ImageSprite("/banker/deal.png");
		dealImage.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
		add(dealImage);

		noDealImage = new ImageSprite("/banker/no_deal.png");
		noDealImage.setAnchor(Graphics.VCENTER | Graphics.HCENTER);
		add(noDealImage);

		setSize(DeviceCaps.screenWidth, DeviceCaps.screenHeight);

		roundDone = false;
		// Starts inactive with everything hidden; the owner enables it through setActive(true).
		setActive(false);
		
		updateArrows();
	}

	public final void setSize(int w, int h) {
		super.setSize(w, h);
		scene.setSize(size);
		if (background != null) {
			background.setSize(w, h);
		}
		hand.setSize(this.size);

		messageBox.setAnchor(w >> 1, 7);

		Point anchor = hand.getSpotPosition();
		// Vertical offset that centres the block from the top down to the hand's spot plus one
		// arrow height. With h=320, spot y=200 and arrow height 40 it is (320-240)>>1 = 40.
		final int centerTop = (h - (anchor.y + this.dealArrow.getHeight())) >> 1;

		final int boxc = 7;
		// Shared centre line of arrows and images, 7 px below the shifted spot: 40+200+7 = 247 in
		// the same example.
		final int arrowc = (centerTop + anchor.y) + boxc;
		// In the same example (200>>1)+40-14 = 126.
		final int handc = (anchor.y >> 1) + centerTop - 14;
		hand.start(w >> 1, handc, (byte) 0);
		// Advances the hand effect by a very large time step right after starting it.
		hand.update(Short.MAX_VALUE);

		dealImage.setAnchor(w >> 1, arrowc);
		noDealImage.setAnchor(dealImage.getPivot().x, dealImage.getPivot().y);
		// The table's bottom edge sits on the shifted spot line.
		table.setPosition(0, anchor.y + centerTop - table.getHeight());
		actionButton.setAnchor(w >> 1, table.getY() + (table.getHeight() >> 1));

		// The full width of the wider image. With w=240 and a width of 80, the
		// arrows go at x=80 and x=160, on either edge of the image.
		final int imageWidth = Math.max(dealImage.getWidth(), this.noDealImage.getWidth());
		updateGlasses();
		dealArrow.setAnchor((w - imageWidth) >> 1, arrowc);
		noDealArrow.setAnchor((w + imageWidth) >> 1, arrowc);

		// Re-runs setActive with the current flag, which also resets timer and roundDone, so a
		// resize mid-round starts the round over.
		setActive(active);
	}

	/**
	 * Places both glasses 9 px below the button anchor, one 1 px left of the other; their
	 * bottom-right and bottom-left anchors put them side by side. Does nothing until setVisible
	 * has loaded them.
	 */
	private final void updateGlasses() {
		if (glasses != null) {
			glasses[0].setAnchor(actionButton.getX(), actionButton.getY() + 9);
			glasses[1].setAnchor(actionButton.getX() - 1, actionButton.getY() + 9);
		}
	}

	public final void setVisible(boolean visible) {
		mutex.lock();
		super.setVisible(visible);
		if (visible) {
			try {
				// Loaded on the first show, or again after a compact-mode hide released it.
				if (background == null) {
					GameMIDlet.log("Banker load bkg início");
					background = new BankerScreen();
					background.setSize(size);
					scene.insert(background, 0);
					GameMIDlet.log("Banker load bkg fim");
				}

				// recarrega a mesa
				if (table.getImage() == null) {
					table.setContent(new ImageSprite("/banker/table.png"));
				}

				// recarrega os copos
				if (glasses == null) {
					GameMIDlet.log("Banker load glasses início");
					glasses = new AnimatedSprite[2];
					glasses[0] = new AnimatedSprite("/banker/glass");
					glasses[0].setAnchor(Graphics.BOTTOM | Graphics.RIGHT);
					glasses[0].setListener(this, 0);
					scene.insert(glasses[0], 3);

					glasses[1] = new AnimatedSprite(glasses[0]);
					glasses[1].setTransform(Sprite.TRANS_MIRROR);
					glasses[1].setAnchor(Graphics.BOTTOM | Graphics.LEFT);
					// Inserting at index 3 again pushes the first glass to index 4.
					scene.insert(glasses[1], 3);
					updateGlasses();
					GameMIDlet.log("Banker load glasses fim");
				}
			} catch (Exception e) {
			}
		} else if (GameMIDlet.isCompact()) {
			GameMIDlet.log("Banker UNload início");
			scene.remove(background);
			background = null;

			table.setContent((Banner) null);

			if (glasses != null) {
				scene.remove(glasses[0]);
				scene.remove(glasses[1]);
				glasses = null;
			}

			GameMIDlet.log("Banker UNload fim");
		}
		mutex.unlock();
	}

	public final void setMessage(String message) {
		messageBox.setMessage(message, 0x226);
	}

	public final void onKeyPressed(int key) {
		mutex.lock();
		if (active) {
			if (!roundDone) {
				switch (key) {
					case 2 :
					case 52 :
						this.arrowState = 1;
						break;
					case 5 :
					case 54 :
						this.arrowState = 2;
						break;
					case 8 :
					case 53 :
					case 16711681 :
					case 16711684 :
						// timer < 0 means this round has not been confirmed, so confirm acts only
						// once.
						if (timer < 0) {
							timer = 0;
							messageBox.setState(3);
							roundDone = true;
							if (dealChosen) {
								// Deal: the button animation runs, and the break leaves the switch
								// with the arrows cleared.
								messageBox.showMessage(36, 0x3B6);
								SoundPlayer.play(8, -1);
								actionButton.setSequence(1);
								arrowState = 0;
								break;
							}
							// No deal: the glasses animate, then this case falls through to
							// default, which clears arrowState.
							messageBox.showMessage(37, 0x3B6);
							SoundPlayer.play(7);
							glasses[0].setSequence(1);
							glasses[1].setSequence(1);
						}
					default :
						this.arrowState = 0;
						break;
				}
				updateArrows();
			}
		}
		mutex.unlock();
	}

	public final void onKeyReleased(int key) {
		if (active) {
			switch (arrowState) {
				case 1 :
				case 2 :
					// With only two options, either arrow simply flips the current choice.
					setDealChosen(!dealChosen);
					break;
			}
			arrowState = 0;
			updateArrows();
		}
	}

	/**
	 * Frame 1 marks the pressed arrow and frame 0 the idle one.
	 */
	private final void updateArrows() {
		switch (arrowState) {
			case 0 :
				dealArrow.setFrame(0);
				noDealArrow.setFrame(0);
				break;
			case 1 :
				dealArrow.setFrame(1);
				noDealArrow.setFrame(0);
				break;
			case 2 :
				dealArrow.setFrame(0);
				noDealArrow.setFrame(1);
				break;
		}
	}

	/**
	 * Exactly one of the two images is visible after this call.
	 */
	private final void setDealChosen(boolean dealChosen) {
		this.dealChosen = dealChosen;
		dealImage.setVisible(dealChosen);
		noDealImage.setVisible(!dealChosen);
	}

	public final void update(int deltaTime) {
		mutex.lock();
		super.update(deltaTime);
		// timer >= 0 means the round is confirmed. Time only accumulates once the button or the
		// glasses reach sequence 2, which onSequenceEnd sets.
		if (timer >= 0) {
			if (actionButton.getSequence() == 2 || (glasses != null && glasses[0].getSequence() == 2)) {
				timer += deltaTime;
				// After 2200 ms in sequence 2 the result is sent once; setting timer back to -1
				// stops further counting.
				if (timer >= 2200) {
					timer = -1;
					// The lock is released before the listener call, so the listener's work runs
					// without this screen's lock held.
					mutex.unlock();
					// The button in sequence 2 means deal (0); otherwise the glasses got there,
					// meaning no deal (1).
					if (actionButton.getSequence() == 2) {
						listener.onSequenceEnd(3, 0);
					} else {
						listener.onSequenceEnd(3, 1);
					}
					return;
				}
			}
		}
		mutex.unlock();
	}

	/** Limpa memória e ativa o módulo. */
	public final void setActive(boolean active) {
		mutex.lock();
		if (GameMIDlet.isCompact()) {
			if (background != null) {
				if (active)
					background.release();
				else
					background.buildLayers();
			}
			
		}
		this.active = active;
		actionButton.setVisible(active);
		dealImage.setVisible(active);
		noDealImage.setVisible(active);
		table.setVisible(active);
		hand.setVisible(active);

		// Any change of the active state starts a fresh round: not confirmed and not done.
		timer = -1;
		roundDone = false;
		if (active) {
			// Every round opens with no deal shown.
			setDealChosen(false);
		} else {
			messageBox.setState(0);
			// Restores the scene viewport to the full screen.
			scene.getViewport().setBounds(0, 0, getWidth(), getHeight());
		}

		actionButton.setSequence(0);
		if (glasses != null) {
			glasses[0].setSequence(0);
			glasses[1].setSequence(0);
			for (byte i = 0; i < glasses.length; ++i) {
				glasses[i].setVisible(active);
			}
		}
		dealArrow.setVisible(active);
		// An active screen starts with the deal arrow on its pressed frame.
		dealArrow.setFrame(active ? 1 : 0);
		noDealArrow.setVisible(dealArrow.isVisible());
		noDealArrow.setFrame(noDealArrow.getFrameIndex());
		
		mutex.unlock();
	}

	/**
	 * When sequence 1, the confirm animation, ends on the glasses (index 0) or the button (index
	 * 1), they switch to sequence 2, which update waits for before timing the result.
	 */
	public final void onSequenceEnd(int spriteIndex, int frameSequenceIndex) {
		switch (spriteIndex) {
		// glasses
			case 0 :
				switch (frameSequenceIndex) {
					case 1 :
						if (glasses != null) {
							glasses[0].setSequence(2);
							glasses[1].setSequence(2);
						}
						break;
				}
				break;
			case 1 :
				switch (frameSequenceIndex) {
					case 1 :
						actionButton.setSequence(2);
						break;
				}
				break;
		}
	}

	public final void onFrameChanged(int spriteIndex, int sequenceIndex) {
	}

	/**
	 * Maps taps onto the keys onKeyPressed knows: the deal arrow acts as key 2, the no-deal arrow
	 * as 5, and the images or glasses as confirm key 8. A tap anywhere else acts as a release.
	 */
	public final void onPointerPressed(int x, int y) {
		if (dealArrow.containsPoint(x, y)) {
			onKeyPressed(2);
		} else if (noDealArrow.containsPoint(x, y)) {
			onKeyPressed(5);
		} else if (dealImage.containsPoint(x, y) || noDealImage.containsPoint(x, y) || glasses[0].containsPoint(x, y) || glasses[1].containsPoint(x, y)) {
			onKeyPressed(8);
		} else {
			onKeyReleased(0);
		}
	}

	/**
	 * Any pointer release acts as a key release, which toggles the choice if an arrow was pressed.
	 */
	public final void onPointerReleased(int x, int y) {
		onKeyReleased(0);
	}
}
