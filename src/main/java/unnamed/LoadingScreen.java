package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Panel with a scrolling status text and an icon, plus a hint that shows an edited field's text
 * for two seconds.
 */
public final class LoadingScreen extends Panel implements Listener
{
	/** Texto de status exibido no painel central. */
	protected final MessageMenu	titleBar;

	/** Painel central. */
	protected final IconFrame centerPanel;
	private final TextLabel loadingIndicator;

	private short remainingMillis;

	public LoadingScreen()
	{
		super( 10, new BorderLayout() );

		setBorder( border );

		titleBar = new MessageMenu( GameApp.getFont( 0 ), null );

		titleBar.setHorizontalAlign( ( byte )4 );
		titleBar.setScrollMode( ( byte )2 );

		centerPanel = new IconFrame( titleBar );
		add( centerPanel, "CENTER" );
		
		final IconButton itemImage = new IconButton( new ImageSprite2( new ImageSprite( "/online/bt.png" ) ) );
		itemImage.setMargins( 5, 1, 5, 1 );
		centerPanel.setIcon( itemImage );

		loadingIndicator = new TextLabel( GameApp.getFont( 0 ), null );
	}

	public final void setStatus( String text )
	{
		titleBar.setText( text.toUpperCase(), false );
		// Each new text scrolls from the start.
		titleBar.setTextOffset( 0 );
	}

	public final void handleEvent( Event e )
	{
		switch ( e.type )
		{
			case 9:
			case 10:
				// Events 9 and 10 must come from an EditableField, or the cast fails.
				loadingIndicator.setText( ( ( EditableField ) e.source ).getText() );
				// margem de 3 à direita, centralizado na vertical
				loadingIndicator.setPosition( getWidth() - loadingIndicator.getWidth() - 3, ( getHeight() - loadingIndicator.getHeight() ) >> 1 );

				loadingIndicator.setVisible( true );
				remainingMillis = 2000;
			break;
		}
	}

	public final void update( int time )
	{
		super.update( time );

		if ( remainingMillis > 0 )
		{
			remainingMillis -= time;

			// Hidden once the countdown reaches zero, and stays hidden until the next edit event.
			if ( remainingMillis <= 0 )
				loadingIndicator.setVisible( false );
		}
	}

	protected final void paint( Graphics g )
	{
		super.paint( g );
		// Drawn after the panel so it sits on top.
		loadingIndicator.draw( g );
	}
}
