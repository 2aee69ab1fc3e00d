/*
 * Fills an area with a repeated tile whose offset scrolls over time. Two Tickers turn elapsed time
 * into x and y movement, and mode picks which axis moves. paint repeats the tile from that offset
 * over the clip; modes 2 and 4 stagger alternate rows or columns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TiledBackground extends TileFill
{ 
	private byte mode;
	private final Point offset;
	private final Ticker xSpeed;
	private final Ticker ySpeed;
	
	public TiledBackground( final Banner tile, final int xSpeed, final int ySpeed )
	{
		super( tile );
		offset = new Point();

		this.xSpeed = new Ticker();
		this.ySpeed = new Ticker();

		setSpeed( xSpeed, ySpeed );
	}
	
	public final void update( final int delta )
	{
		super.update( delta );

		// mode 0 is static
		if( mode != 0 )
		{
			final int dx = xSpeed.step( delta );
			final int dy = ySpeed.step( delta );
	
			switch( mode )
			{
				// horizontal scrolling
				case 1:
				case 2:
					// The remainder keeps the offset within one tile and keeps the sign of the
					// movement, so paint uses its absolute value. Example: width 16, offset 14, dx
					// 5 gives 19 % 16 = 3.
					offset.x = ( offset.x + dx ) % tile.getWidth();
					break;

				// vertical scrolling
				case 3:
				case 4:
					offset.y = ( offset.y + dy ) % tile.getHeight();
					break;

				// scrolling in both directions
				case 5:
					offset.x = ( offset.x + dx ) % tile.getWidth();
					offset.y = ( offset.y + dy ) % tile.getHeight();
					break;
			}
		}
	}
	
	public final byte getMode() { return mode; }
	
	public final void setMode( int m )
	{
		// -1 picks a random mode
		if( m == -1 )
			m = MathUtil.random( 6 );

		switch(  m )
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// Each accepted mode may reverse either axis independently, whenever random(128)
				// falls below 64.
				if( MathUtil.random( 128 ) < 64 )
					xSpeed.setSpeed( -xSpeed.getSpeed() );
				
				if( MathUtil.random( 128 ) < 64 )
					ySpeed.setSpeed( -ySpeed.getSpeed() );
				
				// Values outside 0 to 5 leave the mode and speeds unchanged.
				mode = ( byte )m;				
				return;
		}
	}
	
	public final void setSpeed( final int dx, final int dy )
	{
		xSpeed.setSpeed( dx );
		ySpeed.setSpeed( dy );
	}
	
	protected final void paint( final Graphics g )
	{
		final Rect clip = clipRects[ clipIndex ];		
		final Point tileSize = tile.getSize();
		int startX, startY, endX, endY;
		boolean flip = false;
		
		startX = clip.x - position.x;
		startY = clip.y - position.y;
		// Rounds down to a whole tile; the loops below restart from the offset, so these starts
		// only feed endX and endY. Example: clip width 240, tile 16, start 0 gives endX 255.
		startX = startX / tileSize.x * tileSize.x;
		startY = startY / tileSize.y * tileSize.y;
		endX = startX + clip.width + tileSize.x - 1;
		endY = startY + clip.height + tileSize.y - 1;
		
		switch( mode )
		{
				// columns drawn with alternating vertical offsets
				case 4:
					for( startX = -( Math.abs( offset.x ) ); startX < endX ; startX += tileSize.x )
					{
						flip = !flip;
						
						// Alternate columns start at different heights. Example: tile height 16,
						// offset.y 5 gives starts of -5, then -11.
						for( startY = -( Math.abs( flip? -offset.y : ( offset.y - tileSize.y ) ) ); startY < endY; )
						{
							tile.placeAt( startX, startY );
							tile.draw( g );
							startY += tileSize.y;
						}
					}
					break;

				// rows drawn with alternating horizontal offsets
				case 2:
					for( startY = -( Math.abs( offset.y ) ); startY < endY; startY += tileSize.y )
					{
						flip = !flip;

						for( startX = -( Math.abs( flip ? -offset.x : ( offset.x - tileSize.x ) ) ); startX < endX; )
						{
							tile.placeAt( startX, startY );
							tile.draw( g );
							startX += tileSize.x;
						}
					}
					break;

			default:
				for( startY = -( Math.abs( offset.y ) ); startY < endY; startY += tileSize.y )
				{
					for( startX = -( Math.abs( offset.x ) ); startX < endX; )
					{
						tile.placeAt( startX, startY );
						tile.draw( g );
						startX += tileSize.x;
					}
				}
		}
	}	
}
