/*
 * Shows a bordered panel with an upper-cased status message in its center and an icon beside it. A
 * hint label is drawn over the panel and briefly shows the text of the editable field that sent
 * event type 9 or 10. handleEvent fills and places the hint and starts a 2000 ms countdown. update
 * counts that down by the elapsed time and hides the hint at zero. paint draws the hint last, so
 * it sits on top of the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Panel implements Listener
{
	/** Texto de status exibido no painel central. */
	protected final MessageMenu	statusText;

	/** Painel central. */
	protected final IconFrame centerPanel;
	private final TextLabel editHint;

	private short remainingMillis;

	public LoadingScreen()
	{
		super( 10, new BorderLayout() );

		setBorder( border );

		statusText = new MessageMenu( GameApp.getFont( 0 ), null );

		statusText.setHorizontalAlign( ( byte )4 );
		statusText.setScrollMode( ( byte )2 );

		centerPanel = new IconFrame( statusText );
		add( centerPanel, "CENTER" );
		
		final IconButton itemImage = new IconButton( new TileFill( new ImageSprite( "/online/bt.png" ) ) );
		itemImage.setMargins( 5, 1, 5, 1 );
		centerPanel.setIcon( itemImage );

		editHint = new TextLabel( GameApp.getFont( 0 ), null );
	}

	public final void setStatus( String text )
	{
		statusText.setText( text.toUpperCase(), false );
		statusText.setTextOffset( 0 );
	}

	public final void handleEvent( Event e )
	{
		switch ( e.type )
		{
			case 9:
			case 10:
				// Events of type 9 or 10 must come from an EditableField, or this cast throws
				// ClassCastException.
				editHint.setText( ( ( EditableField ) e.source ).getText() );
				// margem de 3 à direita, centralizado na vertical
				editHint.setPosition( getWidth() - editHint.getWidth() - 3, ( getHeight() - editHint.getHeight() ) >> 1 );

				editHint.setVisible( true );
				// Every new event restarts the full 2000 ms, so steady editing keeps the hint
				// visible.
				remainingMillis = 2000;
			break;
		}
	}

	public final void update( int time )
	{
		super.update( time );

		// Once the count is at or below zero nothing more happens, so the hint is hidden just
		// once.
		if ( remainingMillis > 0 )
		{
			remainingMillis -= time;

			if ( remainingMillis <= 0 )
				editHint.setVisible( false );
		}
	}

	protected final void paint( Graphics g )
	{
		super.paint( g );
		editHint.draw( g );
	}
}
