/*
 * Holds one score row (score, rank, player name, note and a new flag) and moves it to and from
 * data streams. write and read share one fixed-order layout; readTagged reads a tagged stream
 * instead. A fresh record has score and rank -1 and empty strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ScoreRecord implements Storable
{
	private int score;
	private String playerName;
	private String note;
	private int rank;
	private boolean isNew;
	
	public ScoreRecord()
	{
		rank = -1;
		score = -1;
		playerName = "";
		note = "";
	}
	
	public final int getScore() {
		return score;
	}

	public final void setScore( int score ) {
		this.score = score;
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

	public final boolean isNew() {
		return isNew;
	}

	public final void setNew( boolean isNew ) {
		this.isNew = isNew;
	}
	
	/**
	 * Order must match read: int score, int rank, boolean, name, note. Name and note must be
	 * non-null, since writeUTF throws on null and the setters accept null.
	 */
	public final void write( DataOutputStream output ) throws IOException
	{
		output.writeInt( getScore() );
		output.writeInt( getRank() );
		output.writeBoolean( isNew() );
		output.writeUTF( getPlayerName() );
		output.writeUTF( getNote() );
	}
	
	public final void read( DataInputStream input )
	{
		try
		{
			setScore( input.readInt() );
			setRank( input.readInt() );
			setNew( input.readBoolean() );
			setPlayerName( input.readUTF() );
			setNote( input.readUTF() );
		}
		catch ( Throwable e )
		{
			// read declares no checked exception, so an IOException such as EOFException on a
			// short stream passes through unwrapped.
			throw sneakyThrow( e );
		}
	}

	/**
	 * @return the note
	 */
	public final String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public final void setNote( String note ) {
		this.note = note;
	}
	
	/**
	 * Reads a tag byte, then that tag's value, until tag 16, which carries no value. Rank has no
	 * tag and keeps its value. An unknown tag reads no value, so the next byte is taken as a tag.
	 */
	public final void readTagged( DataInputStream output ) throws IOException
	{
		byte tag;
		
		do
		{
			tag = output.readByte();
			
			switch ( tag )
			{
				case 4:
					setPlayerName( output.readUTF() );
				break;
				
				case 13:
					setScore( output.readInt() );
				break;
				
				case 14:
					setNew( output.readBoolean() );
				break;
				
				case 17:
					setNote( output.readUTF() );
				break;
			}
			
		} while( tag != 16 );
	}

	/** Relança a exceção original sem encapsulá-la. */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw ( T )thrown;
	}
}
