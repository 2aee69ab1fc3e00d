/*
 * A screen showing one wrapped label at full screen width. With animatedBg it switches to
 * secondary mode; otherwise it gets an 8-pixel grey scroll track and thumb. The listed keys, and
 * any pointer press in secondary mode, reset the selection to 0 and switch to screenId.
 */
package unnamed;

public class TitleScreen extends BaseScreen implements ScreenListener
{
	protected final int screenId;

	public TitleScreen( final int screenId, final BitmapFont labelFont, final String labelText, final boolean animatedBg, final Banner[] animatedBgTiles )
	{
		super( new WrappedLabel( labelFont, labelText, DeviceCaps.screenWidth, animatedBgTiles) );
		this.screenId = screenId;
		
		if( animatedBg )
		{
			setSecondaryMode( true );
			layout( DeviceCaps.screenWidth, DeviceCaps.screenHeight );
		}
		else
		{
			layout( DeviceCaps.screenWidth, DeviceCaps.screenHeight );
			
			TileFill track = new TileFill( 0xececec );
			track.layout( 8, 0 );
			setScrollTrack( track );
			
			TileFill thumb = new TileFill( 0xb3b3b3 );
			thumb.layout( 8, 0 );
			setScrollThumb( thumb );
		}
		
		this.setSelectedIndex( 0 );
	}

	public void handleKey( int rawEvent )
	{
		switch( rawEvent )
		{
			// These codes leave the screen; every other key goes to the base handler.
			case 8:
			case 53:
			case 16711681:
			case 16711682:
			case 16711683:
			case 16711685:
				this.setSelectedIndex( 0 );
				DateUtil.setScreen( screenId );
				return;
		}

		super.handleKey( rawEvent );
	}

	public void onShow( boolean firstTime )
	{
	}

	public void onHide( boolean notFirstTime )
	{
	}

	public void sizeChanged( int width, int height )
	{
		// Lays out again only when the size has actually changed.
		if( width != getWidth() || height != getHeight() )
		{
			layout( width, height );
		}
	}		
	
	public void handlePointer( int x, int y ) 
	{
		// In secondary mode a press acts as key 8, which leaves the screen.
		if( secondaryMode )
			handleKey( 8 );
		else
			super.handlePointer( x, y );
	}
}
