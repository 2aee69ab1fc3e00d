/*
 * Plays an animated logo intro and then switches to screenId. The intro runs in order: a wait, a
 * light image sliding right across the logo, the light sliding back, a hold, and the exit. update
 * advances the phase and setPhase resets the phase timer; layout places every layer relative to
 * the centred logo and recomputes where the slide starts and stops. Children are added from bottom
 * to top: black fill, logo backdrop, light, logo, two overlay images, credits, and a transparency
 * layer that is hidden once the light starts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LogoSplashScreen extends SpriteGroup implements ScreenListener
{
	private final int backgroundColor = 0x1a9dba;
	private final int textColor = 0x199cb9;
	private final Ticker lightTicker;
	/**
	 * Speed given to lightTicker; phase 2 negates it to send the light back.
	 */
	private final int fadeLength;
	/**
	 * Where the return slide stops, counted from the logo's left edge.
	 */
	private final int fadeOffset;
	/**
	 * Slide endpoints set by layout: the light moves right until its x reaches fadeStartX, the
	 * logo's right edge, then back left to fadeEndX.
	 */
	private int fadeEndX;
	private int fadeStartX;
	
	private final short logoOffsetX, logoOffsetY;	
	private final short turtleOffsetX, turtleOffsetY;
	
	private final ImageSprite logo;
	private final ImageSprite lightLogo;
	private final ImageSprite gamesLogo;
	private final ImageSprite turtleLogo;
	
	/**
	 * Clip given to lightLogo; layout sets it to the logo's rectangle so the light shows only over
	 * the logo.
	 */
	private final Rect lightBounds = new Rect();
	private final BitmapFont creditsFont;
	
	private final TileFill transparencyLayer;
	private final TileFill background;
	private final TileFill fill;
	private final byte phaseIdle = 0;
	private final byte phaseLightIn = 1;
	private final byte phaseLightOut = 2;
	private final byte phaseHold = 3;
	private final byte phaseEnd = 4;
	private final short startDelay = 600;
	private final short endDelay = 2100;
	private final int screenId;
	private final byte soundId;
	private final byte loopCount;
	private byte phase;
	private int phaseTime;
	private final WrappedLabel creditsLabel;
	private final byte variant;
	
	public LogoSplashScreen( final int screenId, final byte animationVersion, final String resourcePath, final int creditsId, final int backSoundId )
	{
		this( screenId, animationVersion, resourcePath, creditsId, backSoundId, 1 );
	}
	
	public LogoSplashScreen( final int screenId, final byte animationVersion, final String resourcePath, final int creditsId, final int backSoundId, final int loopCount )
	{
		super( 10 );
		
		fill = new TileFill( null );
		fill.setSize( size );
		fill.setColor( 0 );
		add( fill );
		
		this.screenId = screenId;
		this.soundId = ( byte )backSoundId;
		this.loopCount = ( byte ) loopCount;

		logo = new ImageSprite( resourcePath + "nano.png" );
		logo.setAnchor( Graphics.HCENTER | Graphics.TOP );
		
		this.variant = animationVersion;
		
		// Variant 0 uses the shorter slide and smaller overlay offsets; any other value uses the
		// larger set.
		if( animationVersion == 0 )
		{
			fadeLength = 115;
			fadeOffset = 0;
			logoOffsetX = 26;
			logoOffsetY = 10;
			turtleOffsetX = 24;
			turtleOffsetY = -32;
		}
		else
		{
			fadeLength = 157;
			fadeOffset = 8;
			logoOffsetX = 65;
			logoOffsetY = 25;
			turtleOffsetX = 59;
			turtleOffsetY = -69;
		}
		
		lightTicker = new Ticker( fadeLength );
		
		lightLogo = new ImageSprite( resourcePath + "light.png" );
		lightLogo.setClip( lightBounds );
		
		background = new TileFill( null );
		background.setColor( backgroundColor );
		// The backdrop has the logo's size, and layout moves it under the logo.
		background.setSize( logo.getSize() );
		
		add( background );
		add( lightLogo );
		add( logo );
		
		gamesLogo = new ImageSprite( resourcePath + "games.png" );
		gamesLogo.setPosition( logo.getX() + logoOffsetX, logo.getY() + logoOffsetY );
		add( gamesLogo );
		
		turtleLogo = new ImageSprite( resourcePath + "turtle.png" );
		turtleLogo.setPosition( logo.getX() + turtleOffsetX, logo.getY() + turtleOffsetY );
		add( turtleLogo );
			
		creditsFont = BitmapFont.loadFontData( new IndexedImage( resourcePath + "font_credits.png" ).withTint( textColor, textColor ), resourcePath + "font_credits.bin" );
		creditsFont.setSpacing( 1 );
		
		/// \note the credits span 75% of the screen width
		final String credits = DateUtil.getString( creditsId );
		// Example: a 240-pixel-wide screen gives (480 + 240) >> 2 = 180 pixels.
		creditsLabel = new WrappedLabel( creditsFont, credits, ( ( DeviceCaps.screenWidth << 1 ) + DeviceCaps.screenWidth ) >> 2, null );
		add( creditsLabel );
		
		transparencyLayer = new TileFill( new ImageSprite( resourcePath + "transparency.png" ) );
		// Added last so it covers everything until phase 1 hides it.
		add( transparencyLayer );

		layout( DeviceCaps.screenWidth, DeviceCaps.screenHeight );
		// Starts idle with phaseTime at 0, and update counts it toward startDelay.
		setPhase( 0 );
	}
	
	private final void setPhase( final int phase )
	{
		/*
		 * 0 -> 1: slide in light logo
		 * 1 -> 2: slide back light logo
		 * 2 -> 3: on screen
		 * 3 -> 4: exit
		 */
		switch( phase )
		{
			// Phase 1 plays the sound only when soundId is non-negative, hides the transparency
			// layer and falls through; the phase == 2 test keeps phase 1 from reversing the
			// ticker.
			case 1:
				if( soundId >= 0 )
					SoundPlayer.play( soundId, loopCount );
				
				transparencyLayer.setVisible( false );
				
			case 2:
				if( phase == 2 )
					lightTicker.setSpeed( -fadeLength );
				
			case 0:
			case 3:
			case 4:
				// Each listed phase ends here and resets the timer; any other value changes
				// nothing.
				this.phase = ( byte )phase;
				this.phaseTime = 0;
		}
	}
	
	public final void update( final int delta )
	{
		super.update( delta );
		
		// Time since the last setPhase call.
		phaseTime += delta;
		
		switch( phase )
		{
			case 0:
				if( phaseTime >= startDelay )
					setPhase( phase + 1 );
				break;

			case 1:
				// Moves the light by the ticker step for this delta; once it reaches the logo's
				// right edge it is pinned there so no overshoot shows.
				lightLogo.translate( lightTicker.step( delta ), 0 );
				
				if( lightLogo.getX() >= fadeStartX )
				{
					lightLogo.setPosition( fadeStartX, lightLogo.getY() );					
					setPhase( phase + 1 );
				}
				
				break;
				
			case 2:
				// The same move with the ticker speed now negated, stopping at fadeEndX.
				lightLogo.translate( lightTicker.step( delta ), 0 );
				
				if( lightLogo.getX() <= fadeEndX )
				{
					lightLogo.setPosition( fadeEndX, lightLogo.getY() );
					setPhase( phase + 1 );
				}
				
				break;
				
			case 3:
				// After 2100 ms of hold, phase 4 is set and the next screen shown; phase 4 has no
				// case, so later updates only tick the children.
				if( phaseTime >= endDelay )
				{
					setPhase( phase + 1 );
					DateUtil.setScreen( screenId );
				}
				break;
		}
	}
	
	public final void onShow( final boolean firstTime )
	{
	}
	
	public final void onHide( final boolean firstTime )
	{
	}
	
	public final void sizeChanged( final int width, final int height )
	{
		// Lays out again only when the dimensions differ from the current size.
		if( width != size.x || height != size.y )
			layout( width, height );
	}
	
	public final void layout( final int width, final int height )
	{
		super.layout( width, height );

		final int x = width >> 1;
		final int y = height >> 1;
		
		fill.setSize( size );
		
		// Variant 0 draws the logo 6 pixels above centre.
		if( variant == 0 )
			logo.placeAt( x, y - 6 );
		else
			logo.placeAt( x, y );
		
		lightBounds.setBounds( logo.getX(), logo.getY(), logo.getWidth(), logo.getHeight() );
		fadeEndX = logo.getX() + fadeOffset;
		fadeStartX = logo.getX() + logo.getSize().x;
		
		// Parks the light just left of the logo, its right edge on the logo's left edge, so the
		// slide starts outside the clip.
		lightLogo.setPosition( logo.getX() - lightLogo.getSize().x, logo.getY() );
		
		background.setPosition( logo.getPosition() );
			
		gamesLogo.setPosition( logo.getX() + logoOffsetX, logo.getY() + logoOffsetY );
		turtleLogo.setPosition( logo.getX() + turtleOffsetX, logo.getY() + turtleOffsetY );
	
		// Two passes: lay out at three quarters of the screen width, then turn auto sizing off and
		// fix the size to that width and the text height. The label is then anchored bottom-centre
		// on the screen's bottom edge.
		creditsLabel.layout( size.x * 3 >> 2, 0 );
		creditsLabel.setAutoSize( false );
		creditsLabel.layout( creditsLabel.getWidth(), creditsLabel.getTextHeight() );
		creditsLabel.setAlignment( Graphics.HCENTER | Graphics.BOTTOM );
		creditsLabel.placeAt( size.x >> 1, size.y );
		transparencyLayer.layout( width, height );
	}
}
