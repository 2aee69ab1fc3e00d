package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RankingEntry implements Storable
{
	private long timestamp;
	private int channel;
	private String title;
	private String text;
	private boolean read;
	
	private String link;
	
    /**
     * The timestamp starts at 0 and the read flag at false. Channel -1 marks unset.
     */
    public RankingEntry()
    {
		channel = -1;
		title = "";
        text = "";
		link = "";
    }
    
	/**
	 * Order must match read: long timestamp, boolean, title, text, link, int channel.
	 */
	public final void write( DataOutputStream output ) throws IOException
	{
        output.writeLong( getTimestamp() );
        output.writeBoolean( isRead() );
		output.writeUTF( getTitle() );
		output.writeUTF( getText() );
		output.writeUTF( getLink() );
        output.writeInt( getChannel() );
	}

	public final void read( DataInputStream input )
	{
		try
		{
            setTimestamp( input.readLong() );
            setRead( input.readBoolean() );
			setTitle( input.readUTF() );
			setText( input.readUTF() );
			setLink( input.readUTF() );
            setChannel( input.readInt() );
		}
		catch ( Throwable e )
		{
			// Rethrows unchanged, although read declares no checked exceptions.
			throw sneakyThrow( e );
		}
	}
	 
	public final int getChannel() {
		return channel;
	}


	public final void setChannel( int channel ) {
		this.channel = channel;
	}

	public final String getText() {
		return text;
	}

	public final void setText( String text ) {
		this.text = text;
	}

	public final boolean isRead() {
		return read;
	}

	public final void setRead( boolean read ) {
		this.read = read;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp( long timestamp ) {
		this.timestamp = timestamp;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle( String title ) {
		this.title = title;
	}

	public final String getLink() {
		return link;
	}

	public final void setLink( String link ) {
		// Null becomes an empty string so write never fails on link. Title and text have no
		// such guard.
		if ( link == null )
			link = "";
		this.link = link;
	}
	
	/**
	 * Reads tag and value pairs until tag 10, and the read flag has no tag. An unknown tag reads no
	 * value, so the next byte is taken as a tag. Fields not sent keep their values.
	 */
	public final void readTagged( DataInputStream output ) throws IOException
	{
		byte tag;
		
		do
		{
			tag = output.readByte();
			
			switch ( tag )
			{
				case 3:
					setTimestamp( output.readLong() );
				break;
				
				case 5:
					setTitle( output.readUTF() );
				break;
				
				case 6:
					setText( output.readUTF() );
				break;
				
				case 7:
					setLink( output.readUTF() );
				break;
				
				case 13:
					setChannel( output.readInt() );
				break;
			}
			
		} while( tag != 10 );
	}

	/** Relança a exceção original sem encapsulá-la. */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw ( T )thrown;
	}
}
