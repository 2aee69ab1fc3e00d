/*
 * Keeps a second list holding just the children that implement Updatable, so update forwards each
 * tick only to them, in the order they were added.
 */
package unnamed;

public class SpriteGroup extends ComponentGroup implements Updatable
{
	protected final Updatable[] children2;
	protected short childCount;
	
	public SpriteGroup( final int capacity )
	{
		super( capacity );
		children2 = new Updatable[ capacity ];
	}

	public void update( final int delta )
	{
		for( short i = 0; i < childCount; ++i )
			children2[ i ].update( delta );
	}

	public short add( final Banner child )
	{
		final short index = super.add( child );

		// Recorded only when the base group accepted the child, which is shown by a non-negative
		// index.
		if( index >= 0 && child instanceof Updatable )
			children2[ childCount++ ] = ( Updatable )child;
		
		return index;
	}

	public Banner removeAt( final int index )
	{
		final Banner child = super.removeAt( index );

		if( child instanceof Updatable )
		{
			for( short i = 0; i < childCount; ++i )
			{
				if( children2[ i ] == child )
				{
					final int last  = children2.length - 1;
					
					// Shifts the later entries down to close the gap, then clears the freed slot
					// so the list stays packed.
					for( int j = i; j < last; ++j )
						children2[ j ] = children2[ j + 1 ];
					
					--childCount;
					children2[ last ] = null;
					break;
				}
			}
		}

		return child;
	}
}
