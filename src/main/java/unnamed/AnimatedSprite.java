package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Plays frame sequences from a single image. Each sequence lists frame numbers, and every entry
 * has its own delay taken from the matching row of sequenceDelays.
 */
public class AnimatedSprite extends Banner implements Updatable
{
	protected final byte[][] sequenceIndices;
	
	protected final short[][] sequenceDelays;

	protected final Point[] frames;
	protected final Rect[] frameBounds;
	
	protected byte sequence;
	protected byte frameIndex;
	protected byte frameNumber;
	protected short timer;
	protected Image image;
	protected Sprite sprite;
	protected short frameDelay;
	protected byte[] sequenceFrames;
	protected FrameListener listener;
	protected int listenerId;
	protected boolean paused;
	
	public AnimatedSprite( final String dataPath, final String imagePath  ) { this( dataPath, imagePath, null ); }
	public AnimatedSprite( final String name ) { this( name + ".bin", name + ".png" ); }

	public AnimatedSprite( final String dataPath, final String imagePath, final ColorSwap[] swaps )
	{
		this( new SpriteLoader( dataPath, imagePath, swaps ) );
	}

	private AnimatedSprite( final SpriteLoader loader )
	{
		this( SpriteLoader.getImage( loader ), SpriteLoader.getFrames( loader ), SpriteLoader.getFrameBounds( loader ), SpriteLoader.getIndexSequences( loader ), SpriteLoader.getDelaySequences( loader ) );
		this.setSize( SpriteLoader.getSize( loader ) );
	}
	
	/**
	 * Frame offsets, bounds and sequences are deep-copied, so changing this sprite's orientation
	 * leaves other untouched. The image is shared. The copy always starts at sequence 0, whatever
	 * sequence other was playing.
	 */
	public AnimatedSprite( final AnimatedSprite other )
	{
		this.setSize( other.getSize() );
		
		image = other.image;
		final int transform = other.getTransform();
		// Toggling other's transform again undoes its mirroring while copying; it is redone below,
		// so the copy starts unmirrored and other keeps the transform it had.
		other.setTransform( transform );

		frames = new Point[ other.frames.length ];
		
		for( int i = 0; i < frames.length; ++i )
			frames[i] = new Point( other.frames[i] );
		
		frameBounds = new Rect[ other.frameBounds.length ];
		
		for( int i = 0; i < frameBounds.length; ++i )
			frameBounds[i] = new Rect( other.frameBounds[i] );
		
		sequenceIndices = new byte[ other.sequenceIndices.length ][];
		
		for( int i = 0; i < sequenceIndices.length; ++i )
		{
			sequenceIndices[i] = new byte[ other.sequenceIndices[i].length ];
			System.arraycopy( other.sequenceIndices[i], 0, sequenceIndices[i], 0, sequenceIndices[i].length );
		}

		sequenceDelays = new short[ other.sequenceDelays.length ][];
		
		for( int i = 0; i < sequenceDelays.length; ++i )
		{
			sequenceDelays[i] = new short[ other.sequenceDelays[i].length ];
			System.arraycopy( other.sequenceDelays[i], 0, sequenceDelays[i], 0, sequenceDelays[i].length );
		}
		
		other.setTransform( transform );
		this.setSequence( 0 );
	}

	protected AnimatedSprite( final Image img, final Point[] frames, final Rect[] frameBounds, final byte[][] seqFrames, final short[][] delays )
	{
		this.image = img;
		this.frames = frames;
		this.frameBounds = frameBounds;
		this.sequenceIndices = seqFrames;
		this.sequenceDelays = delays;
		this.setSequence( 0 );		
	}
	
	public void draw( final Graphics g )
	{
		if( visible )
		{
			// Position is shifted by the oriented frame offset only while painting and shifted
			// back afterwards, so it is unchanged on return.
			final Point origin = orient( frames[ frameNumber ] );

			if( clipped )
			{
				beginClip( g );

				/// \note if there's a clip, the frame bounds become relevant
				final Rect bounds = frameBounds[ frameNumber ];
				position.translatePoint( origin );
				final Rect clip = clipRects[ clipIndex ];
				// The clip is narrowed to this frame's rectangle. When nothing is left, the frame
				// is skipped, but drawBehind and drawFront still run.
				clip.intersectWith( position.x, position.y, bounds.width, bounds.height );

				if( clip.width > 0 && clip.height > 0 )
				{
					g.setClip( clip.x, clip.y, clip.width, clip.height );
					paint( g );
				}

				position.subtractPoint( origin );
				endClip( g );
			}
			else
			{
				/// \note if there's no clip, the frame bounds needn't be taken into account
				position.translatePoint( origin );
				paint( g );
				position.subtractPoint( origin );
			}
		}
	}
	
	protected void paint( final Graphics g )
	{
		final Rect bounds = frameBounds[ frameNumber ];

		if( spritesEnabled )
		{
			sprite.setTransform( transform );
			// The whole image is offset by the frame's corner, so the frame's top-left lands on
			// position.
			sprite.setPosition( position.x - bounds.x, position.y + -bounds.y );
			sprite.paint( g );
		}
		else
		{
			if( orientation == 0 )
			{
				g.drawImage( image, position.x - bounds.x, position.y - bounds.y, 0 );
			}
			else 
			{
				// With an orientation, only the frame's region is copied and transformed.
				g.drawRegion( image, bounds.x, bounds.y, bounds.width, bounds.height, transform, position.x, position.y, 0 );
			}
		}
	}
	
	/**
	 * Only one frame advances per call, however large delta is. The remainder is kept. Example:
	 * delay 100, timer 90, delta 130 gives 220, so timer becomes 20 and one frame advances. A
	 * delay of 0 halts the animation.
	 */
	public void update( final int delta )
	{
		if( frameDelay > 0 && !paused )
		{
			timer += delta;

			if( timer >= frameDelay )
			{
				timer %= frameDelay;
				advanceFrame();

				if( listener != null )
				{
					// onFrameChanged fires on every advance with the new index. onSequenceEnd
					// fires only after wrapping back to index 0.
					listener.onFrameChanged( listenerId, frameIndex );

					if( frameIndex == 0 )
						listener.onSequenceEnd( listenerId, sequence );
				}
			}
		}
	}
	
	public void advanceFrame()
	{
		if( frameIndex < sequenceFrames.length - 1 )
			setFrame( frameIndex + 1 );
		else
			setFrame( 0 );
	}
	
	/**
	 * frameIndex must lie within the current sequence. A new Sprite is built on every frame change
	 * when spritesEnabled is set.
	 */
	public void setFrame( int frameIndex )
	{
		this.frameIndex = (byte)frameIndex;
		frameNumber = sequenceFrames[ this.frameIndex ];
		frameDelay = sequenceDelays[ sequence ][ this.frameIndex ];

		if( spritesEnabled )
		{
			sprite = new Sprite( image );
			sprite.defineReferencePixel( referencePixel.x, referencePixel.y );			
		}
	}
	
	public void setSequence( final int sequence )
	{
		this.sequence = (byte)sequence;
		sequenceFrames = sequenceIndices[ this.sequence ];
		// The timer is reset after setFrame, so a new sequence always starts with a full delay.
		setFrame( 0 );
		timer = 0;
	}
	
	public final byte getSequence() { return sequence; }
	public final byte getFrameIndex() { return frameIndex; }
	public final Rect getBounds( final int index ) { return frameBounds[ index ]; }
	public Point getFrame( int index ) { return frames[ index ]; }
	public final byte getFrameNumber() { return frameNumber; }
	
	public final void setListener( final FrameListener listener, final int id )
	{
		this.listener = listener;
		this.listenerId = id;
	}
	
	public boolean setOrientation( int key )
	{
		super.setOrientation( key );
		
		switch( key )
		{
			case 4:
			case 16:
				// Keys 4 and 16 swap x and y of every frame offset.
				for( byte j = 0; j < frames.length; ++j )
					frames[j].setXY( frames[j].y, frames[j].x );
				break;
		}
		
		return true;
	}

	public void setReferencePixel( final int x, final int y )
	{
		super.setReferencePixel( x, y );

		if( spritesEnabled )
			sprite.defineReferencePixel( x, y );

	}

	public boolean setTransform( final int transform )
	{
		final int oldOrientation = orientation;
		// Low two bits are XORed with the requested transform. Higher bits (mask 0x1c) are kept as
		// they were.
		final int changedOrientation = ( oldOrientation & 0x3 ) ^ ( transform & 0x3 );

		// change boundaries signs so rotation axis is preserved
		if( ( changedOrientation & Sprite.TRANS_MIRROR ) != ( oldOrientation & Sprite.TRANS_MIRROR ) )
		{
			// Reflect across the width. Example: size.x 40, offset x 5, frame width 10 gives 25.
			setReferencePixel( size.x - referencePixel.x, referencePixel.y );
			
			for( int i = 0; i < frames.length; ++i )
				frames[i].x = size.x - frames[i].x - frameBounds[i].width;
		}

		if( ( changedOrientation & Sprite.TRANS_MIRROR_ROT180 ) != ( oldOrientation & Sprite.TRANS_MIRROR_ROT180 ) )
		{
			// Reflect across the height, in the same way as the width.
			setReferencePixel( referencePixel.x, size.y - referencePixel.y );

			for( int i = 0; i < frames.length; ++i )
				frames[i].y = size.y - frames[i].y - frameBounds[i].height; 
		}

		orientation = oldOrientation & 0x1c | changedOrientation;
		updateClip();
		
		return true;
	}

	/**
	 * Cuts the strip into frameWidth x frameHeight cells, row by row, played in that order as
	 * sequence 0. Nothing advances until setFrameTiming gives the delays.
	 */
	public AnimatedSprite( final ImageSprite strip, final int frameWidth, final int frameHeight )
	{
		this( strip.image, new Point[ strip.width / frameWidth * ( strip.height / frameHeight ) ], new Rect[ strip.width / frameWidth * ( strip.height / frameHeight ) ],
				new byte[][] { new byte[ strip.width / frameWidth * ( strip.height / frameHeight ) ] }, new short[][] { new short[ strip.width / frameWidth * ( strip.height / frameHeight ) ] } );
		for( byte i = 0; i < frames.length; ++i )
		{
			frames[ i ] = new Point();
			frameBounds[ i ] = new Rect( i % ( strip.width / frameWidth ) * frameWidth, i / ( strip.width / frameWidth ) * frameHeight, frameWidth, frameHeight );
			sequenceIndices[ 0 ][ i ] = i;
		}
		setSize( frameWidth, frameHeight );
	}

	/** Frame 0 of the current sequence shows for firstDelay ms, every later frame for delay ms. */
	public final void setFrameTiming( final int firstDelay, final int delay )
	{
		for( int i = 0; i < sequenceDelays[ sequence ].length; ++i )
			sequenceDelays[ sequence ][ i ] = ( short )( i == 0 ? firstDelay : delay );
		frameDelay = sequenceDelays[ sequence ][ frameIndex ];
	}

	/** Steps the given number of frames through the current sequence, wrapping at either end. */
	public final void advanceFrame( final int step )
	{
		setFrame( ( frameIndex + step % sequenceFrames.length + sequenceFrames.length ) % sequenceFrames.length );
	}

	/** The index of the shown frame within the current sequence. */
	public final int getFrame()
	{
		return frameIndex;
	}

	/** Draws the frames from the other image from now on; the cells stay as they are. */
	public final void setImage( final ImageSprite strip )
	{
		image = strip.image;
		setFrame( frameIndex );
	}
}
