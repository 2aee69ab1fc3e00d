package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class RankingTable implements Storable
{
	/** Tabela de classificação */
	private RecordEntry[] entries;
	
	private final byte storeType;
	private final byte recordType;
	
	private long timestamp;
	
	/**
	 * Starts empty. Nothing is loaded until loadEntries.
	 */
	private RankingTable( int recordType, int storeType )
	{	
		entries = new RecordEntry[ 0 ];
		
		this.storeType = ( byte )storeType;
		this.recordType = ( byte )recordType;
	}
	
	/**
	 * Salva os dados no armazenamento interno.
	 */
	private final void saveToStore()
	{
		DateUtil.saveRecord( "ro", recordSize(), this );
	}
	
	/**
	 * Carrega os dados do armazenamento interno. Em caso de erro, a tabela é reiniciada.
	 */
	private final void loadFromStore()
	{
		try
		{
			// Any read failure rebuilds and saves the default table.
			DateUtil.loadRecord( "ro", recordSize(), this );
		}
		catch ( Exception e )
		{
			reset( true );
		}
	}
	
	/**
	 * Reinicia a tabela de classificação. O ranking local é preenchido com entradas padrão.
	 * @param save indica se a tabela reiniciada deve ser gravada.
	 */
	private final void reset( boolean save )
	{
			// Store type 2 starts with 20 entries the formatter may pre-fill. Every other type
			// starts empty.
			switch( storeType )
			{
				case 2:
					final int localRankingSize = 20;
					
					entries = new RecordEntry[ localRankingSize ];
					
					for ( short i = 0; i < entries.length; ++i )
					{
						entries[ i ] = new RecordEntry();

						if ( RankingScreen.getScoreFormatter() != null )
							RankingScreen.getScoreFormatter().onRecord( recordType, entries[ i ], i );
					}
				break;

				default:
					entries = new RecordEntry[ 0 ];
				break;
			}

		if ( save )
		{
			try
			{
				// se não conseguir salvar o ranking, tudo bem, apenas ele será recriado de novo
				saveToStore();
			}
			catch ( Exception e ) {}
		}
	}



// #################################################### INTERFACE STORABLE #################################################### //



	/**
	 * Salva no armazenamento interno os dados atuais do ranking.
	 * @param output
	 */
	public final void write( DataOutputStream output ) throws IOException
	{	
		// Type 3 writes its timestamp and falls through to the count. Type 2 writes no count and
		// read always expects 20, so a type 2 table must hold exactly 20 entries. read must mirror
		// this order.
		switch ( storeType )
		{
			case 3:
				// escreve o timestamp da ultima vez que o ranking foi atualizado
				output.writeLong( timestamp );
			case 0:
			case 1:
				output.writeShort( entries.length );
			break;
		}

		// grava os dados de cada elemento
		for ( short i = 0; i < entries.length; ++i )
			entries[ i ].write( output );
	}

	/**
	 * Carrega ou recarrega do armazenamento interno os dados do ranking.
	 * @param input
	 */
	public final void read( DataInputStream input )
	{
		try
		{
				switch ( storeType )
				{
					case 2:
						entries = new RecordEntry[ 20 ];
					break;
					
					case 1:
					case 0:
						// lê o tamanho da lista de entries
						entries = new RecordEntry[ input.readShort() ];
					break;
				
					case 3:
						timestamp = input.readLong();	
						entries = new RecordEntry[ input.readShort() ];
					break;
				}

				for ( short i = 0; i < entries.length; ++i )
				{
					entries[ i ] = new RecordEntry();
					entries[ i ].read( input );
				}
		}
		catch ( Throwable e )
		{
			// Rethrows the original exception unchanged, although read declares no checked
			// exceptions.
			throw sneakyThrow( e );
		}
	}
	
	private final int recordSize()
	{
		// Record number for this table. Each ranking owns four consecutive numbers, one per store
		// type 0..3, e.g. ranking 2 with store type 3 gives 1 + 8 + 3 = 12.
		return 1 + recordType * 4 + storeType;
	}

	/**
	 * The marker is ignored, and callers pass null.
	 */
	RankingTable( int recordType, int storeType, Placeholder marker )
	{
		this( recordType, storeType );
	}

	static void loadEntries( RankingTable table )
	{
		table.loadFromStore();
	}

	static RecordEntry[] getEntries( RankingTable table )
	{
		return table.entries;
	}

	static long getTimestamp( RankingTable table )
	{
		return table.timestamp;
	}

	static RecordEntry[] setEntries( RankingTable table, RecordEntry[] entries )
	{
		table.entries = entries;
		return entries;
	}

	static void saveEntries( RankingTable table )
	{
		table.saveToStore();
	}

	static void resetTable( RankingTable table, boolean save )
	{
		table.reset( save );
	}

	static long setTimestamp( RankingTable table, long timestamp )
	{
		table.timestamp = timestamp;
		return timestamp;
	}

	/** Relança a exceção original sem encapsulá-la. */
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		throw ( T )thrown;
	}
}
