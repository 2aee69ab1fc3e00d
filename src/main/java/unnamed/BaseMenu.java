package unnamed;

/**
 * Item i reports index i. On event type 2 with the listed key codes, cancelIndex is reported
 * instead (by default -1).
 */
public abstract class BaseMenu extends MenuScreen
{
	// index reported when the menu is cancelled
	protected byte cancelIndex;
	
	public BaseMenu( final int items )	{ this( items, -1 ); }
	public BaseMenu( final int items, final int defaultIndex )
	{
		super( items );
		// The default index is cast to byte.
		this.cancelIndex = ( byte )defaultIndex;
	}
	
	public BaseMenu( final int[] itemStringKeys, int defaultIndex )
	{
		super( itemStringKeys.length );
		this.cancelIndex = ( byte )defaultIndex;

		String[] items = new String[ itemStringKeys.length ];
		
		for( byte i = 0; i < items.length; ++i )
			items[i] = GameApp.getString( itemStringKeys[i] );
		
		addItems( items );
	}
	
	protected final void addItems( String[] items )
	{
		for( byte i = 0; i < items.length; ++i )
			addItem( GameApp.createMenuItemText( items[i], i, this ) );
	}
	
	public void handleEvent( final Event event )
	{
		// event.source must be non-null for every event type.
		final int index = event.source.getId();
		
		switch( event.type )
		{
			case 2:
				// For type 2, data must be an Integer.
				switch( ( ( Integer ) event.data ).intValue() )
				{
					case 16711682:
					case 16711683:
					case 16711685:
						onItemSelected( cancelIndex );
						break;
				}
				break;
				
			case 7:
				onItemSelected( index );
				break;
		}
	}

	protected abstract void onItemSelected( final int index );
}
