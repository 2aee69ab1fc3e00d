/*
 * Runs a case-opening prize game: 26 cases get shuffled amounts, the player keeps one, opens the
 * others over rounds, hears banker offers and ends with a won amount. Play is a byte state
 * machine: enterState sets up each state and advanceState moves to the next. Key and pointer
 * handlers, the timed checks in update and onSequenceEnd callbacks from child components all feed
 * into those two methods. The cases, background and spotlight live in sceneRoot, which a clamped
 * camera scrolls by easing paths or drags; panels and buttons sit above it. messagePanel's queue
 * carries all commentary and roundController holds the values still in play; startNewGame must run
 * before play to deal amounts and enter the greeting state.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class GameScreen extends SpriteGroup implements KeyListener, PointerListener, ScreenListener, FrameListener {
	/**
	 * The 26 prize amounts in ascending order, one per case. prizeTier and the state 5 commentary
	 * test index 0 and index 25 by exact equality, and the two thresholds below read indexes 14
	 * and 18.
	 */
	public static final int[] prizeValues = {
		50, 100, 500, 1000, 2500, 5000, 7500, 10000, 20000, 30000, 40000, 50000, 75000,
		100000, 500000, 1000000, 2500000, 5000000, 7500000, 10000000, 20000000, 30000000,
		40000000, 50000000, 75000000, 100000000
	};
	/**
	 * Cases per row on the stage, top to bottom; the four sizes add up to 26, so sizeChanged
	 * places each briefcase exactly once.
	 */
	private static final byte[] rowSizes = { 7, 6, 7, 6 };
	/**
	 * Banker offer kept per round: state 9 writes the offer at roundIndex, and beginFinalOffer
	 * reads roundIndex - 1 to compare a new offer with the previous one. startNewGame zeroes every
	 * entry.
	 */
	private final int[] pickedAmounts = new int[ 11 ];
	/**
	 * Panel showing the player's own case while the other cases are opened; enterState(2) creates
	 * it when round 1 begins, and showCaseResult or startNewGame removes it.
	 */
	private Banner pendingCase;
	/**
	 * 0 while the player picks their own case, 1 for the first opening round, then raised by one
	 * each time play leaves the banker state.
	 */
	private byte roundIndex;
	/**
	 * Case opened most recently outside state 1, set by tryPickCase; refreshMessage reads its
	 * amount.
	 */
	private byte openedCaseIndex;
	/**
	 * The player's own case, chosen in state 1; -1 until chosen and again after startNewGame.
	 */
	private byte selectedCaseIndex;
	/**
	 * Highlighted case, -1 when none; selectCase only moves it onto cases that are still visible.
	 */
	private byte focusedIndex;
	/**
	 * Camera animation mode: 0 idle, 1 looping intro sweep, 2 one-shot pan toward a case.
	 */
	private byte animPhase;
	/**
	 * Child indices captured in the constructor, which insert uses to place the pending case
	 * panel, the banker panel and the result screen relative to the round controller.
	 */
	private final byte baseLayer;
	private final byte afterLayer;
	/**
	 * Current game state. The code moves through 0 greeting, 1 choosing the own case, 3 spotlight,
	 * 4 case shown, 2 opening cases, 6 and 7 lead-in to the banker, 9 banker offer, 10 last two
	 * values, 5 and 12 own-case reveal, 11, 13 and 14 for the deal path, 15 result and -1
	 * finished.
	 */
	private byte state;
	/**
	 * Cases still to open this round. It starts at 6; leaving the banker sets it to max(6 -
	 * roundIndex, 1) before roundIndex grows, so leaving at roundIndex 2 gives 4, and from
	 * roundIndex 5 on it stays 1.
	 */
	private byte picksRemaining;
	/**
	 * Hold flag with a timestamp. isHoldElapsed turns true only 1100 ms after the hold is switched
	 * on, and that gates both user navigation and picking.
	 */
	private boolean holdActive;
	/**
	 * True at the start of a round until a case is opened. It selects the round-opening branch in
	 * enterState(2) and the presenter pose chosen when a transition ends.
	 */
	private boolean openingOffer;
	/**
	 * Set on entering state 7 and cleared by beginFinalOffer, so the first advance from state 7
	 * starts the offer and the next one enters state 9.
	 */
	private boolean finalOfferPending;
	private int animElapsed;
	private int animDuration;
	/**
	 * Milliseconds since the last enterState; state 7 uses it to repeat a sound.
	 */
	private int stateElapsed;
	/**
	 * Amount won; -1 until state 5 (own case revealed) or state 11 (offer taken) sets it.
	 */
	private int selectedAmount;
	private long holdStartTime;
	private final Point cameraPos;
	/**
	 * Most negative camera offsets allowed on each axis; moveCamera clamps the camera between
	 * these and 0.
	 */
	private final Point viewBounds;
	private final Point dragStart;
	private final Point lastPointer;
	/**
	 * Shared by paint and onPointerDragged so a drag cannot move the camera in the middle of a
	 * frame.
	 */
	private final Mutex paintGuard;
	/**
	 * Four-point path (start, mid, control, end) that animateCamera samples for both the intro
	 * sweep and the pans to a case.
	 */
	private final BarLayout cameraPath;
	private final GirlGalleryScreen[] briefcases;
	private final SpeechBox messagePanel;
	private final StageBackground caseSelector;
	private final CaseScreen caseView;
	private final ValueBoxes roundController;
	private final SplashEffect spotlight;
	private final SpriteGroup sceneRoot;
	private RewardScreen resultScreen;
	private BankerDealScreen bankerPanel;
	private final ImageSprite pauseButton;
	private final ImageSprite valuesButton;
	private final FadeTransition transitionEffect;

	/**
	 * Builds the layer tree once. sceneRoot holds the background, stage, 26 briefcases and
	 * spotlight, and only sceneRoot is moved by the camera. The round controller, buttons, case
	 * view, transition and message panel are children of this screen and do not scroll. Cases get
	 * their amounts only in startNewGame.
	 */
	public GameScreen() {
		super( 20 );
		this.picksRemaining = 6;
		this.openingOffer = true;
		this.viewBounds = new Point();
		this.cameraPos = new Point();
		this.cameraPath = new BarLayout();
		this.dragStart = new Point();
		this.lastPointer = new Point();
		this.paintGuard = new Mutex();
		this.selectedCaseIndex = -1;
		this.briefcases = new GirlGalleryScreen[ 26 ];
		this.selectedAmount = -1;
		this.sceneRoot = new SpriteGroup( 36 );
		this.sceneRoot.add( new BarBackground() );
		this.add( this.sceneRoot );
		this.caseSelector = new StageBackground();
		this.caseSelector.setSize( 960, 576 );
		this.sceneRoot.add( this.caseSelector );

		for( byte caseIndex = 0; caseIndex < 26; ++caseIndex ) {
			this.briefcases[ caseIndex ] = new GirlGalleryScreen();
			this.sceneRoot.add( this.briefcases[ caseIndex ] );
		}

		this.spotlight = new SplashEffect( this.sceneRoot.getPosition(), null );
		this.spotlight.setVisible( false );
		this.sceneRoot.add( this.spotlight );
		GameMIDlet.log( "highlight" );
		this.roundController = new ValueBoxes( this, this.sceneRoot.getRect() );
		// add returns the child's index; it is kept as a layer marker for later inserts.
		this.baseLayer = ( byte ) this.add( this.roundController );
		this.afterLayer = ( byte ) ( this.baseLayer + 1 );
		// The buttons exist only on devices with pointer events, and both are null otherwise.
		// Later code checks only pauseButton for null before it uses valuesButton.
		if( DeviceCaps.getInstance().hasPointerEvents() ) {
			this.pauseButton = new ImageSprite( "/pause.png" );
			this.insert( this.pauseButton, this.baseLayer );
		} else {
			this.pauseButton = null;
		}

		if( DeviceCaps.getInstance().hasPointerEvents() ) {
			this.valuesButton = new ImageSprite( "/values.png" );
			this.insert( this.valuesButton, this.baseLayer + 1 );
		} else {
			this.valuesButton = null;
		}

		GameMIDlet.log( "valuesBox" );
		this.messagePanel = new SpeechBox( this.sceneRoot.getRect() );
		GameMIDlet.log( "justus" );
		this.caseView = new CaseScreen( this, this.sceneRoot.getPosition(), this.messagePanel.getPanelHeight() );
		this.add( this.caseView );
		GameMIDlet.log( "bigCase" );
		this.transitionEffect = new FadeTransition( this );
		this.add( this.transitionEffect );
		this.add( this.messagePanel );
	}

	/**
	 * Swaps 832 random pairs of distinct positions in a copy of prizeValues. Swapping keeps each
	 * amount exactly once, so every case gets a different prize. The inner loop draws again until
	 * the two positions differ.
	 */
	private static final int[] shuffledAmounts() {
		int[] amounts = new int[ prizeValues.length ];
		System.arraycopy( prizeValues, 0, amounts, 0, prizeValues.length );

		for( int swap = 0; swap < 832; ++swap ) {
			int first = MathUtil.random( 26 );

			int second;
			do {
				second = MathUtil.random( 26 );
			} while( first == second );

			int tmp = amounts[ first ];
			amounts[ first ] = amounts[ second ];
			amounts[ second ] = tmp;
		}

		return amounts;
	}

	/**
	 * Passes the new size to the panels and the controller and grows the stage to at least
	 * 960x576. It then recomputes viewBounds: at width 640 the camera x may range over [-320, 0].
	 * Any exception during layout is swallowed and leaves the earlier positions in place.
	 */
	public final void sizeChanged( int width, int height ) {
		try {
			super.layout( width, height );
			this.messagePanel.setSize( width, height );
			this.roundController.setSize( width, height );
			Rect rect = this.sceneRoot.getRect();
			rect.setBounds( rect.x, 0, rect.width, height );
			this.sceneRoot.setSize( MathUtil.max( 960, width ), MathUtil.max( 576, height ) );
			this.caseSelector.setSize( this.sceneRoot.getWidth(), this.sceneRoot.getHeight() );
			this.viewBounds.setXY( Math.min( 0, width - 960 ),
					Math.min( 0, height - this.sceneRoot.getHeight() ) );
			this.spotlight.setViewport( this.sceneRoot.getViewport() );
			// Rows are 232 / 4 = 58 pixels apart, starting at y 286, so the rows sit at 286, 344,
			// 402 and 460.
			int rowStep = 232 / rowSizes.length;
			int row = 0;
			int caseIndex = 0;

			for( int rowY = 286; row < rowSizes.length; rowY += rowStep ) {
				byte rowSize = rowSizes[ row ];
				// Shifts bind looser than + and -, so this is (half case width + 960 - rowSize *
				// 99) / 2. For a 7-case row that is (halfWidth + 267) / 2, and each following case
				// sits 99 pixels to the right.
				int caseX = ( this.briefcases[ 0 ].getWidth() >> 1 ) + 960 - rowSize * 99 >> 1;

				for( int column = 0; column < rowSize; ++column ) {
					this.briefcases[ caseIndex ].setLocation( caseX, rowY );
					++caseIndex;
					caseX += 99;
				}

				++row;
			}

			this.roundController.setViewport( this.viewport );
			this.messagePanel.setViewport( this.viewport );
			if( this.bankerPanel != null ) {
				this.bankerPanel.setViewport( this.viewport );
			}

			if( this.resultScreen != null ) {
				this.resultScreen.setViewport( this.viewport );
			}

			if( this.pauseButton != null ) {
				this.pauseButton.setPosition( width - this.pauseButton.getWidth(), 0 );
				this.valuesButton.setPosition( 0, height - this.messagePanel.getPanelHeight() - this.valuesButton.getHeight() );
			}

			// Re-applies the stored camera position so it is clamped to the new bounds.
			this.applyCamera( this.cameraPos );
		} catch( Exception ignored ) {}
	}

	/**
	 * Sets up a 5000 ms camera path that starts and ends at the same x, half the leftmost bound.
	 * Its middle points lie one screen width to either side, and y stays fixed. animateCamera
	 * calls this again each time the path ends, so the sweep loops until a pan or a drag replaces
	 * it.
	 */
	private final void startIntroAnimation() {
		this.animDuration = 5000;
		this.animPhase = 1;
		this.cameraPath.startPoint.setXY( MathUtil.min( 0, this.viewBounds.x >> 1 ), this.cameraPos.y );
		this.cameraPath.endPoint.setXY( this.cameraPath.startPoint.x, this.cameraPos.y );
		this.cameraPath.midPoint.setXY( ( this.viewBounds.x >> 1 ) + this.getWidth(), this.cameraPos.y );
		this.cameraPath.controlPoint.setXY( ( this.viewBounds.x >> 1 ) - this.getWidth(), this.cameraPos.y );
	}

	/**
	 * Moves the highlight; a negative index only clears it. Moves from code always apply, but
	 * moves by the user apply only once a hold has run 1100 ms, so earlier input, or input with no
	 * hold, is ignored. The wrapped target skips hidden cases in the direction of travel: from
	 * focus 3, key up gives -3, target 23, and the walk goes downward. The walk stops if it
	 * reaches the current case. The camera then pans so the chosen case lands mid-screen.
	 */
	private final void selectCase( int index, boolean byUser ) {
		if( index < 0 ) {
			if( this.focusedIndex >= 0 ) {
				this.briefcases[ this.focusedIndex ].setHighlighted( false );
			}
		} else if( !byUser || this.isHoldElapsed() ) {
			boolean forward = index > this.focusedIndex;
			int target = ( index + 26 ) % 26;

			// walk in the movement direction until a case still in play is found
			while( target != this.focusedIndex && !this.briefcases[ target ].isVisible() ) {
				target = ( 26 + ( forward ? target + 1 : target - 1 ) ) % 26;
			}

			if( this.focusedIndex >= 0 ) {
				this.briefcases[ this.focusedIndex ].setHighlighted( false );
			}

			this.focusedIndex = ( byte ) target;
			this.briefcases[ this.focusedIndex ].setHighlighted( true );
			Point center = this.briefcases[ target ].getCenter();
			this.startCameraPan( ( this.getWidth() >> 1 ) - center.x, ( this.getHeight() >> 1 ) - center.y );
		}

		if( byUser ) {
			this.refreshMusic();
		}
	}

	private final void applyCamera( Point point ) {
		this.moveCamera( point.x, point.y );
	}

	/**
	 * Clamps both axes between viewBounds and 0, so the stage never scrolls past its edges, then
	 * moves sceneRoot, which carries the briefcases and the spotlight.
	 */
	private final void moveCamera( int x, int y ) {
		this.cameraPos.setXY( MathUtil.clamp( x, this.viewBounds.x, 0 ), MathUtil.clamp( y, this.viewBounds.y, 0 ) );
		this.sceneRoot.setPosition( this.cameraPos );
	}

	/**
	 * Dispatches by state. Key values 1, 2, 5, 6 and 8 match the MIDP game actions up, left,
	 * right, down and fire. Values 50, 52, 54, 56 and 53 are the digit keys 2, 4, 6, 8 and 5, so
	 * each direction and fire has two codes.
	 */
	public final void onKeyPressed( int key ) {
		outer:
		switch( this.state ) {
			case 11:
			case 12:
				// States 11 and 12 choose one of two presenter variants at random, then fall
				// through to the plain fire handling.
				this.messagePanel.setJustus( MathUtil.random( 100 ) < 50 ? ( byte ) 0 : ( byte ) 1 );
			case 0:
			case 10:
			case 15:
				switch( key ) {
					case 8:
					case 53:
						if( this.messagePanel.isReadyFor( true ) ) {
							this.advanceState();
						} else {
							this.messagePanel.skipTyping();
						}
						break;
					default:
						break;
				}
				break;
			case 1:
			case 2:
				switch( key ) {
					case 1:
					case 50:
						// Vertical moves step six positions; selectCase wraps the index and skips
						// removed cases.
						this.selectCase( this.focusedIndex - 6, true );
						break;
					case 2:
					case 52:
						this.selectCase( ( this.focusedIndex + 26 - 1 ) % 26, true );
						break;
					case 5:
					case 54:
						this.selectCase( this.focusedIndex + 1, true );
						break;
					case 6:
					case 56:
						this.selectCase( this.focusedIndex + 6, true );
						break;
					case 8:
					case 53:
						if( this.messagePanel.isReadyFor( true ) ) {
							// If the controller is open in the first opening round and the panel
							// still has text, fire hides the panel instead of picking.
							if( this.roundController.isHidden() || this.roundIndex != 1 || this.messagePanel.isIdle() ) {
								// The first fire starts the hold; a fire at least 1100 ms later
								// picks the focused case.
								if( this.isHoldElapsed() ) {
									this.advanceState();
								} else {
									this.setHolding( true );
								}
							} else {
								this.messagePanel.startHiding();
							}
						} else if( this.roundIndex == 1 && !this.roundController.isHidden() ) {
							if( this.messagePanel.getQueueSize() > 1 ) {
								this.messagePanel.skipTyping();
							} else if( this.messagePanel.isIdle() ) {
								this.roundController.setState( 3 );
								this.messagePanel.resumeIfIdle();
								this.messagePanel.skipTyping();
							} else {
								this.messagePanel.skipTyping();
								this.messagePanel.startHiding();
							}
						} else {
							this.messagePanel.skipTyping();
							if( this.messagePanel.isReadyFor( false ) ) {
								// In state 1 with nothing focused, a random case gets focus so the
								// coming pick has a target.
								if( this.state == 1 && this.focusedIndex < 0 ) {
									this.selectCase( MathUtil.random( 26 ), false );
								}

								this.setHolding( true );
							}
						}
						break;
					case 35:
					case 42:
					case 48:
					case 16711681:
					case 16711684:
						if( this.roundController.handlePress() ) {
							this.messagePanel.startHiding();
						} else {
							this.messagePanel.resumeIfIdle();
						}
						break;
					case 16711682:
					case 16711683:
					case 16711685:
						// With the controller in state 0 these codes leave for screen 13, dropping
						// the banker panel first on compact devices; otherwise they close the
						// controller.
						if( this.roundController.getState() == 0 ) {
							this.releaseBankerPanel();
							GameMIDlet.setScreen( 13 );
						} else {
							this.roundController.setState( 3 );
							this.messagePanel.resumeIfIdle();
						}
						break;
					default:
						break;
				}
				break;
			case 4:
			case 5:
				switch( key ) {
					case 8:
					case 53:
						if( this.messagePanel.isReadyFor( true ) ) {
							if( this.caseView.isReady() ) {
								this.caseView.setState( this.roundIndex == 0 ? 6 : 5 );
							}
						} else {
							this.messagePanel.skipTyping();
						}
						break;
					default:
						break;
				}
				break;
			case 6:
				if( this.roundController.getState() == 2 ) {
					this.roundController.setState( 3 );
				}
				break;
			case 7:
				this.advanceState();
				break;
			case 9:
				switch( key ) {
					case 8:
					case 53:
						if( !this.messagePanel.isIdle() ) {
							if( this.messagePanel.isReadyFor( true ) ) {
								this.messagePanel.startHiding();
							} else {
								this.messagePanel.skipTyping();
							}
							// break outer skips the banker panel. Only keys not consumed here fall
							// out of the inner switch and reach bankerPanel.onKeyPressed below.
							break outer;
						}

						if( !this.roundController.isHidden() ) {
							this.roundController.handlePress();
							break outer;
						}
						break;
					case 35:
					case 42:
					case 48:
					case 16711681:
					case 16711684:
						if( this.roundController.handlePress() ) {
							this.messagePanel.startHiding();
							break outer;
						}

						this.messagePanel.resumeIfIdle();
						break outer;
					default:
						break;
				}

				this.bankerPanel.onKeyPressed( key );
				break;
			case 13:
				switch( key ) {
					case 8:
					case 53:
						if( this.messagePanel.isReadyFor( true ) ) {
							this.enterState( 14 );
						} else {
							this.messagePanel.skipTyping();
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	public final void onKeyReleased( int key ) {
		switch( this.state ) {
			case 9:
				this.bankerPanel.onKeyReleased( key );
				break;
			default:
				break;
		}
	}

	/**
	 * Stops sound on every hide. When flag is set, an opening-round state switches to screen 13
	 * unless the device is compact, and states 7 to 9 free the case view's assets.
	 */
	public final void onHide( boolean flag ) {
		if( flag ) {
			switch( this.state ) {
				case 1:
				case 2:
					if( !GameMIDlet.isCompact() ) {
						GameMIDlet.setScreen( 13 );
					}
					break;
				case 7:
				case 8:
				case 9:
					this.caseView.unloadAssets();
					break;
				default:
					break;
			}
		}

		SoundPlayer.stop();
	}

	/**
	 * Lays out again only if the display size changed. It then restarts the looping track in the
	 * case-choosing states, or the banker track in states 8 and 9.
	 */
	public final void onShow( boolean flag ) {
		this.resizeIfChanged( DeviceCaps.screenWidth, DeviceCaps.screenHeight );
		switch( this.state ) {
			case 1:
			case 2:
				this.refreshMusic();
				break;
			case 8:
			case 9:
				SoundPlayer.play( 5, -1 );
				break;
			default:
				break;
		}
	}

	/**
	 * Moves the game one step. Keys, pointer, update and child callbacks all call it, so each
	 * branch checks that its state is ready. Picks in states 1 and 2 go through only when the
	 * stage theme has settled and tryPickCase accepts them.
	 */
	private final void advanceState() {
		switch( this.state ) {
			case 0:
				this.enterState( 1 );
				break;
			case 1:
				if( this.caseSelector.isThemeSettled() && this.tryPickCase( this.focusedIndex, false, false ) ) {
					this.enterState( 3 );
				}
				break;
			case 2:
				if( this.caseSelector.isThemeSettled() && this.tryPickCase( this.focusedIndex, true, false ) ) {
					this.enterState( 3 );
				}
				break;
			case 3:
				this.enterState( 4 );
				break;
			// After the case view, round 0 becomes round 1 without using up a pick. Later rounds
			// count a pick and go to the banker lead-in, state 6, when none are left.
			case 4:
				this.spotlight.setVisible( false );
				if( this.roundIndex > 0 ) {
					--this.picksRemaining;
					if( this.picksRemaining > 0 ) {
						this.enterState( 2 );
					} else {
						this.enterState( 6 );
					}
				} else {
					++this.roundIndex;
					this.enterState( 2 );
				}
				break;
			case 5:
				this.enterState( 12 );
				break;
			case 6:
				this.enterState( 7 );
				break;
			// Needs two advances: the first starts the final-offer transition and clears
			// finalOfferPending, and the next enters state 9 once that transition is no longer
			// visible.
			case 7:
				if( this.messagePanel.isReadyFor( true ) ) {
					if( this.finalOfferPending ) {
						this.beginFinalOffer();
					} else if( !this.transitionEffect.isVisible() ) {
						this.enterState( 9 );
					}
				} else {
					this.messagePanel.skipTyping();
				}
				break;
			// Leaves the banker state back to the stage and sets up the next round. At roundIndex
			// 3, picksRemaining becomes 3 and roundIndex becomes 4. With fewer than two values
			// filled, it goes to the last-two state 10 instead.
			case 9:
				if( !this.transitionEffect.isVisible() ) {
					this.sceneRoot.setVisible( true );
					this.transitionEffect.start( this.bankerPanel, this.sceneRoot );
					GameMIDlet.log( " [ begin transition (banker, stage)" );
					this.openingOffer = true;
					this.picksRemaining = ( byte ) Math.max( 6 - this.roundIndex, 1 );
					++this.roundIndex;
					if( this.roundController.countFilled() >= 2 ) {
						this.enterState( 2 );
					} else {
						this.enterState( 10 );
					}
				}
				break;
			case 10:
				this.enterState( 5 );
				break;
			case 11:
				this.enterState( 13 );
				break;
			// Ends the game: sets state -1, which freezes update, drops the result screen and
			// passes the won amount to the next screen.
			case 12:
			case 15:
				this.enterState( -1 );
				this.releaseBankerPanel();
				remove( this.resultScreen );
				this.resultScreen = null;
				GameMIDlet.showScreen( this.getSelectedAmount(), true );
				break;
			// Reveals the remaining cases one per advance. Each step removes the focused case,
			// moves focus on and quietly picks the next one, whose spotlight update then waits
			// for. With one value or fewer left, it shows the result.
			case 13:
				this.deselectCase( this.focusedIndex );
				if( this.roundController.countFilled() > 1 ) {
					this.selectCase( this.focusedIndex + 1, false );
					this.tryPickCase( this.focusedIndex, true, true );
				} else {
					this.enterState( 15 );
				}
				break;
			case 14:
				this.enterState( 15 );
				break;
			default:
				break;
		}
	}

	/**
	 * Commits a pick only while the round controller is in state 0; otherwise it closes the
	 * controller and returns false, so the caller stays in its state. In state 1 the case becomes
	 * the player's own, elsewhere the opened one. With pick set, the case's getIndex value, used
	 * as its amount, is removed from the controller and shown with its grade. quiet skips the
	 * sound and commentary and passes 900 instead of 1800 to the spotlight.
	 */
	private final boolean tryPickCase( int index, boolean pick, boolean quiet ) {
		if( this.roundController.getState() == 0 ) {
			if( !quiet ) {
				SoundPlayer.play( 4 );
			}

			if( this.state == 1 ) {
				this.selectedCaseIndex = ( byte ) index;
			} else {
				this.openedCaseIndex = ( byte ) index;
			}

			if( pick ) {
				this.caseView.setMessage( index + 1, this.briefcases[ index ].getLabel(),
						this.offerGrade( this.briefcases[ index ].getIndex() ) );
				this.roundController.removeValue( this.briefcases[ index ].getIndex() );
				this.openingOffer = false;
				if( !quiet ) {
					this.messagePanel.enqueue( this.formatKeyed( 63 + MathUtil.random( 12 ),
							new String[] { this.briefcases[ index ].getName(), String.valueOf( index + 1 ) } ) );
					this.messagePanel.skipTyping();
				}
			} else {
				this.caseView.setMessage( index + 1, null, -1 );
			}

			this.spotlight.setPosition( this.briefcases[ index ].getCenter(), quiet ? 900 : 1800 );
			return true;
		} else {
			this.roundController.setState( 3 );
			this.messagePanel.resumeIfIdle();
			return false;
		}
	}

	/**
	 * Grades an amount against the values still on the controller: 4 at or above the max, 0 at or
	 * below the min, 1 up to the lower quartile, 2 up to the upper quartile, else 3. The max is
	 * tested first, so with one value left that value grades 4.
	 */
	private final byte amountTier( int amount ) {
		return amount >= this.roundController.getMaxValue() ? ( byte ) 4 :
				( amount <= this.roundController.getMinValue() ? ( byte ) 0 :
						( amount <= this.roundController.getLowerQuartileValue() ? ( byte ) 1 :
								( amount <= this.roundController.getUpperQuartileValue() ? ( byte ) 2 : ( byte ) 3 ) ) );
	}

	/**
	 * Grades against the fixed table instead: 100000000 is 4, 50 is 0, up to 500000 is 1, up to
	 * 7500000 is 2, and the rest 3. So 1000000 grades 2.
	 */
	private final byte prizeTier( int amount ) {
		if( amount == prizeValues[ 25 ] ) {
			return 4;
		} else if( amount == prizeValues[ 0 ] ) {
			return 0;
		} else if( amount <= mediumThreshold() ) {
			return 1;
		} else {
			return amount <= highThreshold() ? ( byte ) 2 : ( byte ) 3;
		}
	}

	public static final int mediumThreshold() {
		return prizeValues[ 14 ];
	}

	public static final int highThreshold() {
		return prizeValues[ 18 ];
	}

	/**
	 * Queues commentary after a case is shown. In state 4 the opened case's tier chooses the line
	 * and the presenter pose. A roll of 0-99 then adds a count of the remaining values if under 20
	 * (before round 9), stats if under 50, or nothing. From round 9 on, a roll under 20 falls
	 * through to the stats line. In state 5 it comments on the player's own amount.
	 */
	private final void refreshMessage() {
		int amount = this.briefcases[ this.openedCaseIndex ].getIndex();
		switch( this.state ) {
			case 4:
				String message = null;
				switch( this.amountTier( amount ) ) {
					case 0: {
						String first = this.formatKeyed( 124 + MathUtil.random( 28 ), GameMIDlet.formatMoney( amount ) );
						int secondKey = 152 + MathUtil.random( 6 );
						message = first + this.formatKeyed( secondKey, GameMIDlet.formatMoney( amount ) );
						this.messagePanel.setJustus( ( byte ) 0 );
						break;
					}
					case 1: {
						String first = this.formatKeyed( 124 + MathUtil.random( 28 ), GameMIDlet.formatMoney( amount ) );
						int secondKey = 152 + MathUtil.random( 7 );
						message = first + this.formatKeyed( secondKey, GameMIDlet.formatMoney( this.roundController.getMaxValue() ) );
						this.messagePanel.setJustus( ( byte ) 0 );
						break;
					}
					case 2:
						message = this.formatKeyed( 159 + MathUtil.random( 5 ), GameMIDlet.formatMoney( amount ) );
						this.messagePanel.setJustus( ( byte ) 1 );
						break;
					case 3: {
						String first = this.formatKeyed( 169 + MathUtil.random( 12 ), GameMIDlet.formatMoney( amount ) );
						int secondKey = 181 + MathUtil.random( 5 );
						message = first + this.formatKeyed( secondKey, GameMIDlet.formatMoney( amount ) );
						this.messagePanel.setJustus( ( byte ) 7 );
						break;
					}
					case 4: {
						String first = this.formatKeyed( 169 + MathUtil.random( 12 ), GameMIDlet.formatMoney( amount ) );
						int secondKey = 181 + MathUtil.random( 4 );
						message = first + this.formatKeyed( secondKey, GameMIDlet.formatMoney( amount ) );
						this.messagePanel.setJustus( ( byte ) 6 );
						break;
					}
					default:
						break;
				}

				this.messagePanel.enqueue( message );
				int roll = MathUtil.random( 100 );
				if( roll < 20 && this.roundIndex < 9 ) {
					this.messagePanel.enqueue( this.formatKeyed( 186 + MathUtil.random( 2 ),
							String.valueOf( this.roundController.countFilled() ) ) );
				} else if( roll < 50 ) {
					Point stats = this.roundController.computeStats();
					// A stats.y of 0 or 100 gets its own line; any other value picks one of three
					// shared lines.
					if( stats.y == 0 ) {
						this.messagePanel.enqueue( this.formatKeyed( 168, new String[] {
								String.valueOf( stats.y ), GameMIDlet.formatMoney( stats.x ) } ) );
					} else if( stats.y == 100 ) {
						this.messagePanel.enqueue( this.formatKeyed( 167, new String[] {
								String.valueOf( stats.y ), GameMIDlet.formatMoney( stats.x ) } ) );
					} else {
						this.messagePanel.enqueue( this.formatKeyed( 164 + MathUtil.random( 3 ), new String[] {
								String.valueOf( stats.y ), GameMIDlet.formatMoney( stats.x ) } ) );
					}
				}
				break;
			case 5:
				String selected = GameMIDlet.formatMoney( this.getSelectedAmount() );
				if( this.getSelectedAmount() == prizeValues[ 0 ] ) {
					this.messagePanel.enqueue( GameMIDlet.getString( 207 + MathUtil.random( 3 ) ) );
				} else if( this.getSelectedAmount() == prizeValues[ 25 ] ) {
					this.messagePanel.enqueue( GameMIDlet.getString( 227 + MathUtil.random( 3 ) ) );
				} else {
					this.messagePanel.enqueue( this.formatKeyed( 243 + MathUtil.random( 5 ), selected ) );
				}

				if( this.getSelectedAmount() < mediumThreshold() ) {
					this.messagePanel.enqueue( GameMIDlet.getString( 210 + MathUtil.random( 4 ) ) );
				} else if( this.getSelectedAmount() < highThreshold() ) {
					this.messagePanel.enqueue( GameMIDlet.getString( 214 + MathUtil.random( 5 ) ) );
				} else {
					this.messagePanel.enqueue( GameMIDlet.getString( 219 + MathUtil.random( 8 ) ) );
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Starts track 6 looping only when nothing is playing, so repeated calls don't restart it.
	 */
	private final void refreshMusic() {
		if( !SoundPlayer.isPlaying() ) {
			SoundPlayer.play( 6, -1 );
		}
	}

	public final int getSelectedAmount() {
		return this.selectedAmount;
	}

	/**
	 * Runs the camera first, then the state checks. State -1 returns before super.update, so the
	 * children stop animating once the game has ended. In the case-choosing states the stage theme
	 * goes to 0 while a hold has elapsed and the panel is ready, and back to 2 once it has
	 * settled.
	 */
	public final void update( int delta ) {
		this.animateCamera( delta );
		switch( this.state ) {
			case -1:
				return;
			case 1:
			case 2:
				if( this.isHoldElapsed() && this.messagePanel.isReadyFor( true ) ) {
					this.caseSelector.setTheme( ( byte ) 0 );
				} else if( this.caseSelector.isThemeSettled() ) {
					this.caseSelector.setTheme( ( byte ) 2 );
				}
				break;
			default:
				break;
		}

		super.update( delta );
		this.stateElapsed += delta;
		if( this.focusedIndex >= 0 ) {
			this.briefcases[ this.focusedIndex ].setLevel( delta );
		}

		switch( this.state ) {
			case 3:
				if( this.spotlight.isFinished() ) {
					this.advanceState();
				}
				break;
			case 7:
				if( this.finalOfferPending && this.messagePanel.getQueueSize() < 2 && this.stateElapsed >= 1900 ) {
					// The modulo keeps the leftover time, so the sound repeats every 1900 ms
					// without drifting.
					this.stateElapsed %= 1900;
					SoundPlayer.play( 11 );
				}
				break;
			case 13:
			case 14:
				// Opens the case view at the focused case once its spotlight ends. The picture
				// center is in stage coordinates, so adding the stage position converts it to
				// screen space.
				if( this.spotlight.isFinished() && !this.caseView.isVisible() ) {
					this.caseView.open( this.briefcases[ this.focusedIndex ].getPictureCenter().addPoint( this.sceneRoot.getPosition() ),
							( byte ) 0, true );
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Advances the active path by delta and applies the sampled point through moveCamera, so
	 * clamping still holds. At the end, the intro (phase 1) restarts itself and a pan (phase 2)
	 * stops.
	 */
	private final void animateCamera( int delta ) {
		if( this.animPhase != 0 ) {
			this.animElapsed += delta;
			Point point = new Point();
			this.cameraPath.interpolate( point, MathUtil.toFixed( this.animElapsed, this.animDuration ) );
			this.applyCamera( point );
			if( this.animElapsed >= this.animDuration ) {
				this.animElapsed = 0;
				switch( this.animPhase ) {
					case 1:
						this.startIntroAnimation();
						break;
					case 2:
						this.animPhase = 0;
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Resets everything for a new game and must run before the first state. It deals shuffled
	 * amounts to cases 1-26, removes a leftover own-case panel, recreates the banker panel if
	 * releaseBankerPanel dropped it, zeroes offers and counters, lays out again and enters the
	 * greeting state.
	 */
	public final void startNewGame() {
		int[] amounts = shuffledAmounts();
		GirlGalleryScreen.shuffleNames();

		for( byte caseIndex = 0; caseIndex < 26; ++caseIndex ) {
			this.briefcases[ caseIndex ].showGirl( caseIndex + 1, amounts[ caseIndex ] );
		}

		if( this.selectedCaseIndex >= 0 ) {
			this.selectedCaseIndex = -1;
			remove( this.pendingCase );
			this.pendingCase = null;
		}

		this.finalOfferPending = false;
		this.messagePanel.clearQueue( true );
		if( this.bankerPanel == null ) {
			this.bankerPanel = new BankerDealScreen( this );
			this.bankerPanel.setViewport( this.sceneRoot.getRect() );
			this.insert( this.bankerPanel, this.afterLayer );
			GameMIDlet.log( "banker" );
		}

		this.roundController.reset();

		for( byte round = 0; round < this.pickedAmounts.length; ++round ) {
			this.pickedAmounts[ round ] = 0;
		}

		this.roundIndex = 0;
		this.picksRemaining = 6;
		this.selectedAmount = -1;
		this.openingOffer = true;
		remove( this.resultScreen );
		this.resultScreen = null;
		this.sizeChanged( DeviceCaps.screenWidth, DeviceCaps.screenHeight );
		this.enterState( 0 );
	}

	/**
	 * Both buttons are created together, so only pauseButton is checked for null.
	 */
	private final void setButtonVisibility( boolean showPause, boolean showValues ) {
		if( this.pauseButton != null ) {
			this.pauseButton.setVisible( showPause );
			this.valuesButton.setVisible( showValues );
		}
	}

	/**
	 * Resets stateElapsed, clears the message queue and sets up the new state's messages, camera
	 * and children. At the end it shows the pause and values buttons only if that state's case
	 * asked for them.
	 */
	private final void enterState( int newState ) {
		this.state = ( byte ) newState;
		this.stateElapsed = 0;
		this.messagePanel.clearQueue( false );
		boolean showPause = false;
		boolean showValues = false;
		switch( newState ) {
			case 0: {
				this.caseSelector.setTheme( ( byte ) 2 );
				Date now = new Date();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime( now );
				int hour = calendar.get( Calendar.HOUR_OF_DAY );
				String greeting;
				// Greets by local hour: 6-11 uses one key, 12-17 another, and any other hour a
				// third; 17:30 therefore gets the 12-17 greeting.
				if( hour >= 6 && hour < 12 ) {
					greeting = GameMIDlet.getString( 255 );
				} else if( hour >= 12 && hour < 18 ) {
					greeting = GameMIDlet.getString( 256 );
				} else {
					greeting = GameMIDlet.getString( 257 );
				}

				CustomerRecord profile = GameApp.getCurrentProfile();
				if( profile.hasName() ) {
					greeting = greeting + ", " + profile.getName();
				}

				this.focusedIndex = -1;
				if( this.bankerPanel != null ) {
					this.bankerPanel.setVisible( false );
				}

				this.setHolding( false );
				this.spotlight.setVisible( false );
				this.messagePanel.enqueue( this.formatKeyed( 75, greeting ) );
				this.messagePanel.setJustus( ( byte ) 0 );
				this.messagePanel.resumeIfIdle();
				// Starts at the left edge, at the height of case 13, before the looping sweep
				// begins.
				this.moveCamera( this.viewBounds.x, this.briefcases[ 13 ].getCenter().y );
				this.startIntroAnimation();
				this.caseView.setState( 0 );
				this.roundController.setState( 0 );
				this.messagePanel.nextFromQueue( true );
				break;
			}
			case 1:
				this.messagePanel.queueMessage( 106 );
				this.messagePanel.queueMessage( 107 );
				this.messagePanel.queueMessage( 108 );
				this.messagePanel.resumeIfIdle();
				this.messagePanel.setJustus( ( byte ) 1 );
				this.refreshMusic();
				break;
			case 2:
				showPause = true;
				showValues = true;
				if( this.bankerPanel != null ) {
					this.bankerPanel.setVisible( false );
				}

				// First opening round: the own case leaves the board and appears as the pending
				// panel, focus moves to the next case, and the hold starts.
				if( this.roundIndex == 1 && this.picksRemaining == 6 ) {
					this.refreshMusic();
					this.deselectCase( this.selectedCaseIndex );
					this.selectCase( this.focusedIndex + 1, false );
					this.setHolding( true );
					this.pendingCase = GirlGalleryScreen.createGirlPanel( this.selectedCaseIndex + 1, true );
					this.pendingCase.setAnchor( 3 );
					this.insert( this.pendingCase, this.baseLayer );
					if( DeviceCaps.getInstance().hasPointerEvents() ) {
						this.messagePanel.queueMessage( 77 );
					} else {
						this.messagePanel.queueMessage( 76 );
					}

					this.messagePanel.setJustus( ( byte ) 1 );
				} else if( this.openingOffer ) {
					this.caseSelector.setTheme( ( byte ) 2 );
					this.refreshMusic();
					this.setHolding( false );
					int line = MathUtil.random( 5 );
					this.messagePanel.enqueue( this.formatKeyed( 188 + line, String.valueOf( this.roundIndex ) ) );
					if( this.roundController.countFilled() <= 3 ) {
						this.messagePanel.enqueue( this.formatKeyed( 193 + MathUtil.random( 5 ), String.valueOf( this.roundController.countFilled() ) ) );
						this.messagePanel.setJustus( ( byte ) 5 );
					} else {
						this.messagePanel.setJustus( ( byte ) 1 );
					}
				} else {
					this.roundController.setState( 1 );
					this.deselectCase( this.focusedIndex );
					this.selectCase( this.focusedIndex + 1, false );
					this.setHolding( true );
					if( this.roundIndex == 1 && this.picksRemaining == 5 ) {
						this.messagePanel.resumeIfIdle();
						this.messagePanel.setJustus( ( byte ) 4 );
						this.messagePanel.queueMessage( 78 );
						if( DeviceCaps.getInstance().hasPointerEvents() ) {
							this.messagePanel.queueMessage( 80 );
						} else {
							this.messagePanel.queueMessage( 79 );
						}
					} else {
						this.messagePanel.startHiding();
					}
				}

				// More than one pick left uses a line with the count; a single pick uses its own
				// line.
				if( this.picksRemaining > 1 ) {
					this.messagePanel.enqueue( this.formatKeyed( 109 + MathUtil.random( 3 ), String.valueOf( this.picksRemaining ) ) );
				} else {
					this.messagePanel.queueMessage( 114 );
				}
				break;
			case 4:
				this.messagePanel.setJustus( ( byte ) 4 );
				if( this.roundIndex < 1 ) {
					this.messagePanel.enqueue( this.formatKeyed( 113, String.valueOf( this.selectedCaseIndex + 1 ) ) );
				}

				this.setHolding( false );
				this.roundController.setState( 3 );
				// Opens at the focused case in screen coordinates; mode 1 is used only while the
				// player chooses their own case.
				this.caseView.open( this.briefcases[ this.focusedIndex ].getPictureCenter().addPoint( this.sceneRoot.getPosition() ),
						this.roundIndex < 1 ? ( byte ) 1 : ( byte ) 0, false );
				break;
			case 5:
				this.selectedAmount = this.briefcases[ this.selectedCaseIndex ].getIndex();
				this.showCaseResult( false );
				this.setHolding( false );
				this.roundController.setState( 3 );
				this.caseView.setState( 1 );
				break;
			case 6:
				this.deselectCase( this.focusedIndex );
				this.selectCase( this.focusedIndex + 1, false );
				this.roundController.setState( 1 );
				this.messagePanel.startHiding();
				break;
			case 7:
				this.caseSelector.setTheme( ( byte ) 1 );
				this.finalOfferPending = true;
				showPause = true;
				showValues = true;
				if( this.roundIndex <= 1 ) {
					for( short line = 81; line < 85; ++line ) {
						this.messagePanel.queueMessage( line );
					}
				}

				this.messagePanel.queueMessage( 86 + MathUtil.random( 5 ) );
				this.messagePanel.setJustus( ( byte ) 1 );
				this.messagePanel.resumeIfIdle();
				break;
			case 9: {
				showValues = true;
				// The offer is stored per round so beginFinalOffer can compare the next offer
				// against it.
				this.pickedAmounts[ this.roundIndex ] = this.roundController.computeOffer( this.roundIndex );
				String offer = GameMIDlet.formatMoney( this.pickedAmounts[ this.roundIndex ] );
				this.messagePanel.enqueue( this.formatKeyed( 115 + MathUtil.random( 8 ), offer ) );
				this.bankerPanel.setMessage( GameMIDlet.formatMoneyShort( ( long ) this.pickedAmounts[ this.roundIndex ], false ) );
				this.bankerPanel.setActive( true );
				this.sceneRoot.setVisible( false );
				this.transitionEffect.start( null, this.bankerPanel );
				GameMIDlet.log( " [ begin transition (null, banker)" );
				break;
			}
			case 10: {
				showPause = true;
				showValues = true;
				this.setHolding( false );
				if( this.bankerPanel != null ) {
					this.bankerPanel.setVisible( false );
				}

				this.roundController.setState( 3 );
				this.messagePanel.resumeIfIdle();
				this.selectCase( -1, false );
				this.messagePanel.setJustus( ( byte ) 1 );
				int lineKey = 201 + MathUtil.random( 6 );
				this.messagePanel.queueMessage( 198 + MathUtil.random( 3 ) );
				int[] filled = this.roundController.getFilledValues();
				this.messagePanel.enqueue( this.formatKeyed( lineKey, new String[] {
						GameMIDlet.formatMoney( filled[ 0 ] ), GameMIDlet.formatMoney( filled[ 1 ] ) } ) );
				break;
			}
			case 11: {
				this.selectedAmount = this.roundController.computeOffer( this.roundIndex );
				String amount = GameMIDlet.formatMoney( this.getSelectedAmount() );
				this.messagePanel.enqueue( this.formatKeyed( 230 + MathUtil.random( 3 ), amount ) );
				this.showCaseMessage();
				break;
			}
			// State 12 falls through into 15 after its own commentary, so both build the result
			// screen.
			case 12:
				this.showCaseMessage();
			case 15:
				// Moves the spotlight to a point far off the stage.
				this.spotlight.start( -1000, -1000, 0 );
				this.releaseBankerPanel();
				if( this.bankerPanel != null ) {
					this.bankerPanel.setVisible( false );
				}

				this.messagePanel.resumeIfIdle();

				// A failure building the result screen is swallowed; the messages and theme below
				// still run.
				try {
					this.resultScreen = new RewardScreen( this.messagePanel.getBoxHeight(), this.messagePanel.getPanelHeight(), this.getSelectedAmount() );
					this.insert( this.resultScreen, this.afterLayer );
					this.resultScreen.show();
				} catch( Exception ignored ) {}

				this.messagePanel.enqueue( GameMIDlet.getString( 251 + MathUtil.random( 3 ) ) );
				this.messagePanel.enqueue( this.formatKeyed( 248 + MathUtil.random( 3 ), GameMIDlet.formatMoney( this.getSelectedAmount() ) ) );
				// The result pose and stage theme follow the prizeTier of the won amount.
				switch( this.prizeTier( this.getSelectedAmount() ) ) {
					case 0:
						this.messagePanel.setJustus( ( byte ) 6 );
						this.caseSelector.setTheme( ( byte ) 1 );
						break;
					case 1:
						this.messagePanel.setJustus( ( byte ) 7 );
						this.caseSelector.setTheme( ( byte ) 1 );
						break;
					case 2:
						this.messagePanel.setJustus( ( byte ) 1 );
						this.caseSelector.setTheme( ( byte ) 1 );
						break;
					case 3:
						this.messagePanel.setJustus( ( byte ) 0 );
						this.caseSelector.setTheme( ( byte ) 2 );
						break;
					case 4:
						this.messagePanel.setJustus( ( byte ) 0 );
						this.caseSelector.setTheme( ( byte ) 0 );
						break;
					default:
						break;
				}
				break;
			// Deal path: shows the own case at once and queues lines; advanceState in state 13
			// then reveals the rest.
			case 13:
				this.messagePanel.queueMessage( 233 + MathUtil.random( 4 ) );
				this.messagePanel.queueMessage( 237 + MathUtil.random( 3 ) );
				this.showCaseResult( true );
				this.setHolding( false );
				if( this.bankerPanel != null ) {
					this.bankerPanel.setVisible( false );
				}

				this.messagePanel.resumeIfIdle();
				break;
			case 14:
				this.messagePanel.queueMessage( 240 + MathUtil.random( 3 ) );
				break;
			default:
				break;
		}

		this.setButtonVisibility( showPause, showValues );
		this.messagePanel.skipTyping();
	}

	/**
	 * Only on compact devices: removes the banker panel and the case view's assets. startNewGame
	 * creates the panel again when it is null.
	 */
	private final void releaseBankerPanel() {
		if( GameMIDlet.isCompact() ) {
			remove( this.bankerPanel );
			this.bankerPanel = null;
			this.caseView.unloadAssets();
		}
	}

	/**
	 * Waits until no transition is visible, then switches from the stage to the banker. From round
	 * 2 it compares the new offer with the previous round's stored offer: 20000 before and 30000
	 * now picks the rising lines, the reverse picks the falling lines, and an equal offer gets
	 * only the opening line. Round 1 uses a fixed opener.
	 */
	private final void beginFinalOffer() {
		if( !this.transitionEffect.isVisible() ) {
			this.finalOfferPending = false;
			this.caseView.unloadAssets();
			this.bankerPanel.setVisible( true );
			this.bankerPanel.setActive( false );
			this.transitionEffect.start( this.sceneRoot, this.bankerPanel );
			GameMIDlet.log( " [ begin transition (stage, banker)" );
			if( this.roundIndex > 1 ) {
				int offer = this.roundController.computeOffer( this.roundIndex );
				String[] previous = new String[] { GameMIDlet.formatMoneyShort( ( long ) this.pickedAmounts[ this.roundIndex - 1 ], true ) };
				this.messagePanel.enqueue( this.formatKeyed( 102 + MathUtil.random( 4 ), previous ) );
				if( offer > this.pickedAmounts[ this.roundIndex - 1 ] ) {
					this.messagePanel.setJustus( ( byte ) 2 );
					this.messagePanel.enqueue( this.formatKeyed( 94 + MathUtil.random( 4 ), previous ) );
				} else if( offer < this.pickedAmounts[ this.roundIndex - 1 ] ) {
					this.messagePanel.setJustus( ( byte ) 3 );
					this.messagePanel.enqueue( this.formatKeyed( 98 + MathUtil.random( 4 ), previous ) );
				}
			} else {
				this.messagePanel.setJustus( ( byte ) 2 );
				this.messagePanel.queueMessage( 91 + MathUtil.random( 3 ) );
			}

			this.messagePanel.skipTyping();
			SoundPlayer.play( 5, -1 );
			this.messagePanel.resumeIfIdle();
		}
	}

	/**
	 * Opens the case view from the pending panel's position in mode 2, then removes that panel, so
	 * pendingCase is null afterwards.
	 */
	private final void showCaseResult( boolean instant ) {
		this.caseView.setMessage( this.selectedCaseIndex + 1, this.briefcases[ this.selectedCaseIndex ].getLabel(),
				this.offerGrade( this.getSelectedAmount() ) );
		this.caseView.open( this.pendingCase.getCenterPoint(), ( byte ) 2, instant );
		remove( this.pendingCase );
		this.pendingCase = null;
	}

	/**
	 * Same tier-to-line mapping as the state 5 commentary, but graded with prizeTier, and it also
	 * sets the presenter pose.
	 */
	private final void showCaseMessage() {
		switch( this.prizeTier( this.getSelectedAmount() ) ) {
			case 0:
				this.messagePanel.enqueue( GameMIDlet.getString( 207 + MathUtil.random( 3 ) ) );
				this.messagePanel.setJustus( ( byte ) 6 );
				break;
			case 1:
				this.messagePanel.enqueue( GameMIDlet.getString( 210 + MathUtil.random( 4 ) ) );
				this.messagePanel.setJustus( ( byte ) 7 );
				break;
			case 2:
				this.messagePanel.enqueue( GameMIDlet.getString( 214 + MathUtil.random( 5 ) ) );
				this.messagePanel.setJustus( ( byte ) 1 );
				break;
			case 3:
				this.messagePanel.enqueue( GameMIDlet.getString( 219 + MathUtil.random( 8 ) ) );
				this.messagePanel.setJustus( ( byte ) 0 );
				break;
			case 4:
				this.messagePanel.enqueue( GameMIDlet.getString( 227 + MathUtil.random( 3 ) ) );
				this.messagePanel.setJustus( ( byte ) 0 );
				break;
			default:
				break;
		}
	}

	/**
	 * Before round 10, amounts up to the upper quartile grade 2 and higher ones grade 3; from
	 * round 10 the mapping is reversed.
	 */
	private final byte offerGrade( int amount ) {
		if( this.roundIndex < 10 ) {
			return amount <= this.roundController.getUpperQuartileValue() ? ( byte ) 2 : ( byte ) 3;
		} else {
			return amount > this.roundController.getUpperQuartileValue() ? ( byte ) 2 : ( byte ) 3;
		}
	}

	/**
	 * Hides and removes a case. The visibility check makes a second call do nothing, and
	 * selectCase skips hidden cases.
	 */
	private final void deselectCase( int index ) {
		if( this.briefcases[ index ].isVisible() ) {
			this.briefcases[ index ].setVisible( false );
			remove( this.briefcases[ index ] );
		}
	}

	/**
	 * One-shot 1600 ms pan from the current camera to (x, y), with the midpoint halfway and the
	 * control point on the target. From (0,0) to (-200,-100) the midpoint is (-100,-50).
	 * moveCamera clamps every sampled point.
	 */
	private final void startCameraPan( int x, int y ) {
		this.animElapsed = 0;
		this.animPhase = 2;
		this.cameraPath.startPoint.setPoint( this.cameraPos );
		this.cameraPath.endPoint.setXY( x, y );
		this.animDuration = 1600;
		this.cameraPath.midPoint.setXY( x + this.cameraPos.x >> 1, y + this.cameraPos.y >> 1 );
		this.cameraPath.controlPoint.setPoint( this.cameraPath.endPoint );
	}

	/**
	 * Stamps the time only when the flag changes, so repeated setHolding(true) calls don't push
	 * back isHoldElapsed.
	 */
	private final void setHolding( boolean flag ) {
		if( flag != this.holdActive ) {
			this.holdActive = flag;
			this.holdStartTime = System.currentTimeMillis();
		}
	}

	/**
	 * Always false while no hold is active.
	 */
	private final boolean isHoldElapsed() {
		return this.holdActive && System.currentTimeMillis() - this.holdStartTime >= 1100L;
	}

	public final void resizeIfChanged( int width, int height ) {
		if( width != this.getWidth() || height != this.getHeight() ) {
			this.sizeChanged( width, height );
		}

	}

	/**
	 * Looks up a string by key and fills its @ markers.
	 */
	private final String formatKeyed( int key, String arg ) {
		return this.fillTemplate( GameMIDlet.getString( key ), arg );
	}

	private final String formatKeyed( int key, String[] args ) {
		return this.fillTemplateArgs( GameMIDlet.getString( key ), args );
	}

	private final String fillTemplate( String template, String arg ) {
		return this.fillTemplateArgs( template, new String[] { arg } );
	}

	// Replaces each '@' with the next argument; the last argument is reused once they run out.
	private final String fillTemplateArgs( String template, String[] args ) {
		// With template "Case @ has @" and args {"7", "$50"} the result is "Case 7 has $50"; with
		// args {"7"} both markers become 7. Character code 64 is '@'.
		byte argIndex = 0;
		int marker = template.indexOf( 64 );
		if( marker >= 0 ) {
			String result = marker == 0 ? "" : template.substring( 0, marker );

			for( int current = marker; current >= 0; current = template.indexOf( 64, current + 1 ) ) {
				int next = template.indexOf( 64, current + 1 );
				result = result + args[ argIndex ] + template.substring( current + 1, next >= 0 ? next : template.length() );
				if( argIndex < args.length - 1 ) {
					argIndex = ( byte ) ( argIndex + 1 );
				}
			}

			return result;
		} else {
			return template;
		}
	}

	/**
	 * Callback for finished child sequences, keyed by source number. Source 0: events 5 and 6
	 * advance the state and event 3 queues commentary for the shown case. Source 1: logs the end
	 * of a transition and sets the panel and pose for the current state. Source 3: event 0 takes
	 * the deal path into state 11, and any other event advances.
	 */
	public final void onSequenceEnd( int source, int event ) {
		switch( source ) {
			case 0:
				switch( event ) {
					case 2:
						if( this.roundIndex >= 1 ) {
							this.caseView.setState( 3 );
						}
						break;
					case 3:
						this.refreshMessage();
						this.messagePanel.skipTyping();
						break;
					case 5:
					case 6:
						this.advanceState();
						break;
					default:
						break;
				}
				break;
			case 1:
				GameMIDlet.log( " ] end transition" );
				switch( this.state ) {
					case 2:
						this.messagePanel.resumeIfIdle();
						if( this.openingOffer ) {
							if( this.roundController.countFilled() <= 3 ) {
								this.messagePanel.setJustus( ( byte ) 5 );
							} else {
								this.messagePanel.setJustus( ( byte ) 1 );
							}
						}
						break;
					case 9:
						this.messagePanel.setJustus( ( byte ) 1 );
						break;
					case 10:
						this.messagePanel.resumeIfIdle();
						this.messagePanel.setJustus( ( byte ) 1 );
						break;
					case 11:
						if( this.bankerPanel != null ) {
							this.bankerPanel.setVisible( false );
						}

						this.messagePanel.resumeIfIdle();
						break;
					default:
						break;
				}
				break;
			case 2:
				switch( this.state ) {
					case 2:
						this.refreshMusic();
						if( event == 3 ) {
							this.messagePanel.setJustus( ( byte ) 1 );
						}
						break;
					case 6:
						switch( event ) {
							case 0:
								this.advanceState();
								break;
							default:
								break;
						}
						break;
					default:
						break;
				}
				break;
			case 3:
				switch( event ) {
					case 0:
						this.sceneRoot.setVisible( true );
						this.transitionEffect.start( this.bankerPanel, this.sceneRoot );
						GameMIDlet.log( " [ begin transition (banker, stage)" );
						this.enterState( 11 );
						break;
					default:
						this.advanceState();
						break;
				}
				break;
			default:
				break;
		}
	}

	public final void onFrameChanged( int source, int event ) {}

	/**
	 * Holds paintGuard while painting, so onPointerDragged cannot move the camera mid-frame.
	 */
	protected final void paint( Graphics graphics ) {
		this.paintGuard.lock();
		super.paint( graphics );
		this.paintGuard.unlock();
	}

	/**
	 * While the round controller is open, drags go to it; otherwise only the case-choosing states
	 * pan the camera.
	 */
	public final void onPointerDragged( int x, int y ) {
		if( !this.roundController.isHidden() ) {
			this.roundController.onPointerDragged( x, y );
		} else {
			switch( this.state ) {
				case 1:
				case 2:
					this.paintGuard.lock();
					// Dragging cancels any running camera animation. lastPointer is updated on each
					// event, so every move applies only the distance dragged since the previous
					// event.
					this.animPhase = 0;
					this.moveCamera( this.cameraPos.x + x - this.lastPointer.x, this.cameraPos.y + y - this.lastPointer.y );
					this.lastPointer.setXY( x, y );
					this.paintGuard.unlock();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Maps taps onto key handling: the panel acts as fire while the controller is open, and the
	 * pause and values buttons reuse their key codes. In the case-choosing states, a press
	 * elsewhere starts a possible drag by recording both dragStart and lastPointer.
	 */
	public final void onPointerPressed( int x, int y ) {
		if( !this.roundController.isHidden() ) {
			if( this.messagePanel.containsPoint( x, y ) ) {
				this.onKeyPressed( 8 );
			} else {
				this.roundController.onPointerPressed( x, y );
			}
		} else if( this.pauseButton.containsPoint( x, y ) ) {
			this.onKeyPressed( 16711685 );
		} else if( this.valuesButton.containsPoint( x, y ) ) {
			this.onKeyPressed( 48 );
		} else {
			switch( this.state ) {
				case 1:
				case 2:
					if( this.messagePanel.containsPoint( x, y ) ) {
						if( !this.messagePanel.isReadyFor( true ) ) {
							this.onKeyPressed( 8 );
						} else {
							this.messagePanel.skipTyping();
						}
					} else {
						this.dragStart.setXY( x, y );
						this.lastPointer.setXY( x, y );
					}
					break;
				case 9:
					if( !this.messagePanel.isIdle() ) {
						if( this.messagePanel.isReadyFor( true ) ) {
							this.messagePanel.startHiding();
						} else {
							this.messagePanel.skipTyping();
						}
					} else {
						this.bankerPanel.onPointerPressed( x, y );
					}
					break;
				default:
					this.onKeyPressed( 8 );
					break;
			}
		}

	}

	/**
	 * Ends a drag or a tap. If the release closes the round controller, the panel resumes.
	 */
	public final void onPointerReleased( int x, int y ) {
		if( !this.roundController.isHidden() ) {
			this.roundController.onPointerReleased( x, y );
			if( this.roundController.isHidden() ) {
				this.messagePanel.resumeIfIdle();
			}

		} else {
			switch( this.state ) {
				case 1:
				case 2:
					// only a tap (not a drag) selects a case
					if( ( new Point( x, y ) ).distanceToPoint( this.dragStart ) > 10 ) {
						return;
					}

					// Uses the last tracked pointer position. Tapping the already focused case
					// counts as fire; tapping another case moves focus, which still needs an
					// elapsed hold.
					int caseIndex = this.findCaseAt( this.lastPointer.x, this.lastPointer.y );
					if( caseIndex >= 0 ) {
						if( this.focusedIndex != caseIndex ) {
							this.selectCase( caseIndex, true );
						} else {
							this.onKeyPressed( 8 );
						}
					}
					break;
				case 9:
					this.bankerPanel.onPointerReleased( x, y );
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Subtracts the stage position, the camera offset, to hit-test in stage coordinates: with
	 * camera x -320, a tap at 100 tests x 420. Returns the first matching index, or -1.
	 */
	private final int findCaseAt( int x, int y ) {
		int localX = x - this.sceneRoot.getX();
		int localY = y - this.sceneRoot.getY();

		for( byte caseIndex = 0; caseIndex < 26; ++caseIndex ) {
			if( this.briefcases[ caseIndex ].containsPoint( localX, localY ) ) {
				return caseIndex;
			}
		}

		return -1;
	}
}
