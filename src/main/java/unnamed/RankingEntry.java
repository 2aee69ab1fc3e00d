package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class RankingEntry implements Storable
{
	private long timestamp;
	private int rank;
	private String comment;
	private String playerName;
	private boolean verified;
	
	private String extra;
	
    /**
     * The timestamp starts at 0 and verified at false. Rank -1 marks unset.
     */
    public RankingEntry()
    {
		rank = -1;
		comment = "";
        playerName = "";
		extra = "";
    }
    
	/**
	 * Order must match read: long timestamp, boolean, comment, name, extra, int rank.
	 */
	public final void write( DataOutputStream output ) throws IOException
	{
        output.writeLong( getTimestamp() );
        output.writeBoolean( isVerified() );
		output.writeUTF( getComment() );
		output.writeUTF( getPlayerName() );
		output.writeUTF( getExtra() );
        output.writeInt( getRank() );
	}

	public final void read( DataInputStream input )
	{
		try
		{
            setTimestamp( input.readLong() );
            setVerified( input.readBoolean() );
			setComment( input.readUTF() );
			setPlayerName( input.readUTF() );
			setExtra( input.readUTF() );
            setRank( input.readInt() );
		}
		catch ( Throwable e )
		{
			// Rethrows unchanged, although read declares no checked exceptions.
			throw sneakyThrow( e );
		}
	}
	 
	public final int getRank() {
		return rank;
	}


	public final void setRank( int rank ) {
		this.rank = rank;
	}

	public final String getPlayerName() {
		return playerName;
	}

	public final void setPlayerName( String playerName ) {
		this.playerName = playerName;
	}

	public final boolean isVerified() {
		return verified;
	}

	public final void setVerified( boolean verified ) {
		this.verified = verified;
	}
	
	public final long getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp( long timestamp ) {
		this.timestamp = timestamp;
	}

	public final String getComment() {
		return comment;
	}

	public final void setComment( String comment ) {
		this.comment = comment;
	}

	public final String getExtra() {
		return extra;
	}

	public final void setExtra( String extra ) {
		// Null becomes an empty string so write never fails on extra. Comment and name have no
		// such guard.
		if ( extra == null )
			extra = "";
		this.extra = extra;
	}
	
	/**
	 * Reads tag and value pairs until tag 10, and verified has no tag. An unknown tag reads no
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
					setComment( output.readUTF() );
				break;
				
				case 6:
					setPlayerName( output.readUTF() );
				break;
				
				case 7:
					setExtra( output.readUTF() );
				break;
				
				case 13:
					setRank( output.readInt() );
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
