package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Parses a text sprite file as a state machine. State 0 reads the size, 1 the frame count, and 2
 * each frame's bounds and offset. After that come sequences: 'f' means one delay followed by
 * indices, 'v' means alternating delay/index pairs.
 */
final class SpriteLoader implements Storable
{
	private byte state = 0;
	
	/// \note temporary variables used by the loader
	private Point[] frames;
	private Rect[] frameBounds;
	
	/// \note temporary arrays
	private final Vector frameIndices = new Vector();
	private final Vector frameDelays = new Vector();
	private final Vector indexSequences = new Vector();
	private final Vector delaySequences = new Vector();
		
	/// \note resources
	private final Image image;
	private final Point size = new Point();
	
	SpriteLoader( final String dataPath, final String imagePath, final ColorSwap[] swaps )
	{
		// The data is parsed before the image is loaded. With swaps, an indexed image is
		// recoloured.
		DateUtil.load( dataPath, this );

		if( swaps == null )
			image = ImageLoader.load( imagePath );
		else
			image = new IndexedImage( imagePath ).withColorSwaps( swaps );
	}

	public final void write( final DataOutputStream output )
	{
		/// \note loading only; nothing is written
	}

	/**
	 * Reads until end of stream. EOF is the normal exit and is never reported to the caller.
	 */
	public final void read( final DataInputStream input)
	{
		try
		{
			short frame = 0;
			char chr;

			for( ; ; )
			{
				switch( state )
				{
					case 0:
						size.setXY( readShort( input ), readShort( input ) );
						setState( 1 );
						break;

					case 1:
						frames = new Point[ readShort( input ) ];
						frameBounds = new Rect[ frames.length ];
						setState( 2 );
						break;

					case 2:
						frameBounds[ frame ] = new Rect( readShort( input ), readShort( input ), readShort( input ), readShort( input ) );
						frames[ frame ] = new Point( readShort( input ), readShort( input ) );

						// After the last frame record, sequences follow.
						if( ++frame >= frames.length )
						{
							setState( 3 );
						}

						break;

					case 3:
						// Any bytes before the next 'f' or 'v' are skipped.
						do
						{
							chr = ( char )input.readUnsignedByte();
						}
						while( chr != 'f' && chr != 'v' );
						setState( chr == 'f' ? 4 : 6 );
						break;

					case 4: // fixed framerate
						frameDelays.addElement( new Integer( readNumber( input, false ) ) );
						setState( 5 );
						break;

					case 5: // frame sequence
					{
						// Indices are read until readNumber returns -1. A line break in this state
						// closes the sequence inside readNumber itself.
						short number = readNumber( input, false );

						while( number >= 0 )
						{
							frameIndices.addElement( new Integer( number ) );
							number = readNumber( input, false );
						}

						setState( 3 ); // keep reading sequences
						break;
					}

					case 6: // variable framerate
					{
						final short number = readNumber( input, false );

						// An empty token leaves the state unchanged, so the loop reads again.
						if( number >= 0 )
						{
							frameDelays.addElement( new Integer( number ) );
							setState( 7 );
						}

						break;
					}

					case 7:
					{
						final short number = readNumber( input, false );

						if( number >= 0 )
						{
							frameIndices.addElement( new Integer( number ) );
							setState( 6 );
						}

						break;
					}

				}
			}
		}
		catch( final EOFException e )
		{
			// end of data closes the last sequence below
		}
		catch( final IOException e )
		{
			// other read errors reach the caller unchanged
			throw SpriteLoader.<RuntimeException>rethrow( e );
		}

		finishSequence();
	}
	
	private final short readShort( final DataInputStream inputStream ) throws IOException { return readNumber( inputStream , true ); }
	
	/**
	 * Collects decimal digits. A non-digit after digits ends the token, and non-digits before any
	 * digit are skipped. '-' is never collected, so -1 can only mean "no digits". Values above
	 * 32767 make parseShort throw.
	 */
	private final short readNumber( final DataInputStream inputStream, final boolean skipSpace ) throws IOException
	{
		short number = -1;
		StringBuffer sb = new StringBuffer();
		char chr;
		boolean good = false, read = true;

		while( read )
		{
			try
			{
				chr = ( char )inputStream.readUnsignedByte();
			}
			catch( final EOFException e )
			{
				// the end of data after digits ends the line, so the pending digits are kept
				if( !good )
					throw e;
				chr = 10;
			}
			
			switch( chr )
			{
				// line breaks
				case 10:
				case 13:
					// leading line breaks are skipped when reading header values
					if( skipSpace && !good )
						break;

					read = false;
										
					// In a sequence state, the pending digits, if any, become the last index, the
					// sequence is stored, and parsing returns to state 3.
					switch( state )
					{
						// a line break ends the frame indices sequence
						case 7:
						case 5:
							if( good )
								frameIndices.addElement( new Integer( Short.parseShort( sb.toString() ) ) );
							finishSequence();
							setState( 3 );
							return -1;
					}
					break;
	
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					good = true;
					sb.append( chr );
					break;
				
				default:
					if( good )
						read = false;
					break;
			}
		}

		// is this a zero-length token? then return '-1'
		if( sb.length() > 0 )
		{
			// all non-numerical chars are alleged empty space; assume success
			number = Short.parseShort( sb.toString() ); 
		}

		sb = null;
		return number;
	}
	
	/**
	 * States 3 and 4 clear delays and indices through fall-through. State 5 clears indices only,
	 * so the delay read in 4 survives. States 6 and 7 clear nothing, so their pairs accumulate.
	 */
	private final void setState( final int state )
	{
		/// \note clears temporary structures relations
		switch( state )
		{
			case 3:
			case 4:
				frameDelays.removeAllElements();
			case 5:
				frameIndices.removeAllElements();
				break;
		}
		
		this.state = (byte)state;
	}
	
	private final void finishSequence()
	{
		// Only states 5 and 7 hold an open sequence. Any other state stores nothing.
		switch( state )
		{
			case 5: // fixed framerate
			case 7: // variable framerate
			{
				final byte[] indices = new byte[ frameIndices.size() ];
				byte i = 0;
				
				for(  ; i < indices.length; ++i )
					indices[i] = ( ( Integer )frameIndices.elementAt( i ) ).byteValue();

				indexSequences.addElement( indices );

				final short[] delays = new short[ indices.length ];
				short delay;
				
				// without one delay per frame, the first delay is assigned to all frames
				if( frameDelays.size() == delays.length )
				{
					for( i = 0; i < indices.length; ++i )
					{
						delay = ( ( Integer )frameDelays.elementAt( i ) ).shortValue();
						delays[i] = delay;
					}
				}
				else // assume to be first delay 
				{
					delay = ( ( Integer )frameDelays.elementAt( 0 ) ).shortValue();
					
					for( i = 0; i < indices.length; ++i )
						delays[i] = delay;
				}
				
				delaySequences.addElement( delays );
			}
		}
	}
	
	private final byte[][] buildIndexSequences()
	{
		final byte[][] sequences = new byte[ indexSequences.size() ][];

		for( byte i = 0; i < sequences.length; ++i )
			sequences[i] = ( byte[] )indexSequences.elementAt( i );

		return sequences;
	}
	
	private final short[][] buildDelaySequences()
	{
		// Sized from indexSequences. finishSequence always adds to both vectors together.
		final short[][] sequences = new short[ indexSequences.size() ][];

		for( byte i = 0; i < sequences.length; ++i )
			sequences[i] = ( short[] )delaySequences.elementAt( i );

		return sequences;
	}

	static Image getImage( final SpriteLoader loader ) { return loader.image; }
	
	static Point[] getFrames( final SpriteLoader loader ) { return loader.frames; }
	
	static Rect[] getFrameBounds( final SpriteLoader loader ) { return loader.frameBounds; }
	
	static byte[][] getIndexSequences( final SpriteLoader loader ) { return loader.buildIndexSequences(); }
	
	static short[][] getDelaySequences( final SpriteLoader loader ) { return loader.buildDelaySequences(); }
	
	static Point getSize( final SpriteLoader loader ) { return loader.size; }

	/**
	 * The unchecked cast lets a checked IOException leave read without being declared. The return
	 * value is never reached.
	 */
	private static <T extends Throwable> RuntimeException rethrow( final Throwable thrown ) throws T
	{
		throw ( T )thrown;
	}
}
