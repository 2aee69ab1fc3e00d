package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Shows one ranking, either the fixed local table or the downloaded online one. The static part
 * records scores into the stored tables.
 */
public final class RankingScreen extends MenuScreen implements RequestListener
{
	private final InfoItem onlineCheckBox;
	
	private final Button refreshCommand;
	private final Button backCommand;
	
	/** Painel com a lista do ranking. */
	private Panel rankingList;
	
	private final boolean online;
	
	/** Id do recorde. */
	private final short rankingId;
	
	private static long lastScore;
	
	private static short lastRankingId;
	
	private static byte rankingCount;

	private static RecordSink scoreFormatter;
	
	/** Relação de tipos de pontuação. */
	private static int[] scoreTypes;
	
	/**
	 * init must have run and rankingId must be below scoreTypes.length, or the status text lookup
	 * throws.
	 */
	public RankingScreen( boolean online, int rankingId, int backScreenId )
	{
		super( 6 );
		
		setBackScreenId( backScreenId );

		this.online = online;
		this.rankingId = ( short )rankingId;
		// Online screens use store type 3, which also keeps the last download time. Offline
		// screens use type 2.
		final RankingTable ranking = new RankingTable( rankingId, online ? 3 : 2, null );
		RankingTable.loadEntries( ranking );
		
		final RecordEntry[] ranks = RankingTable.getEntries( ranking );

		if ( online )
		{
			onlineCheckBox = new InfoItem( GameApp.createHeaderItem(), GameApp.getFont( 2 ), GameApp.getString( 38 ), true );
			refreshCommand = GameApp.createMenuItem( 39, 6, this );
		}
		else
		{
			refreshCommand = null;
			onlineCheckBox = null;
		}

		backCommand = GameApp.createMenuItem( 2, 7, this );
		
		buildRankingList( ranks, RankingTable.getTimestamp( ranking ), false );
		
		// seta o status bar
		GameApp.setStatusText( GameApp.getString( 35 ) + " - " + DateUtil.getString( scoreTypes[ rankingId ] ) );		
	}


	
	/**
	 * Cria o layout do painel do ranking.
	 */
	private final Layout createLayout()
	{
		final Layout layout = new Layout( ( byte )1, 1 );
		layout.margin.setXY( 3, 4 );
		
		return layout;
	}
	
	/**
	 * Must run before any screen is built or score saved. The constructor, isAdditive and
	 * sortsAscending use these without null checks.
	 */
	public static final void init( int[] scoreTypes, RecordSink scoreFormatter )
	{
		RankingScreen.scoreFormatter = scoreFormatter;
		RankingScreen.scoreTypes = scoreTypes;
		
		// Stored as a byte, so more than 127 score types wrap.
		rankingCount = ( byte )scoreTypes.length;
		
		// Reserves rankingCount * 4 under the store name RankingTable uses. Each ranking takes
		// four consecutive numbers from RankingTable.recordSize, one per store type, so with 3
		// rankings the highest is 1 + 2 * 4 + 3 = 12.
		DateUtil.initStore( "ro", rankingCount * 4 );
	}
	
	/**
	 * Procura por uma colocação no ranking e insere a marca do jogador. Também verifica se o jogador conseguiu entrar no
	 * ranking local de profiles.
	 * @param rankingId número do ranking.
	 * @param name nome manual do jogador, caso não haja um identificador.
	 * @param score pontuação a ser inserida.
	 * @return bit 1 se o jogador entrou no ranking geral, bit 2 se entrou nos rankings locais.
	 */
	public static final byte saveScore( int rankingId, String name, long score )
	{
		// Profile id -1 keeps this score out of the local tables. The label is name, or "----"
		// when name is null.
		return saveScoreInternal( rankingId, -1, name, score );
	}
	
	/**
	 * Procura por uma colocação no ranking e insere a marca do jogador. Também verifica se o jogador conseguiu entrar no
	 * ranking local de profiles.
	 * @param rankingId número do ranking.
	 * @param profileId id do perfil do jogador.
	 * @param score pontuação a ser inserida.
	 * @return bit 1 se o jogador entrou no ranking geral, bit 2 se entrou nos rankings locais.
	 */
	public static final byte saveScore( int rankingId, int profileId, long score )
	{
		return saveScoreInternal( rankingId, profileId, null, score );
	}
	
	/**
	 * The global table (type 2) is tried for every caller, and the local tables 0 and 1 only for a
	 * profile id. Bit 1 marks the global insert. Bit 2 means both local tables took the score.
	 */
	private static final byte saveScoreInternal( int rankingId, int profileId, String name, long score )
	{
		byte result = 0;
		
		final CustomerRecord profile = GameApp.findProfile( profileId );
	
		// Must come before anything that calls isAdditive, which reads the lastRankingId set here.
		// lastScore receives the score.
		setCurrent( rankingId, score );
		
		// pega a posição do player no ranking global
		int index = findSlot( rankingId, 2, profileId, score );
		
		if ( index >= 0 )
		{
			result |= 1;
			
			// pega o ranking onform
			final RankingTable onform = new RankingTable( rankingId, 2, null );
			RankingTable.loadEntries( onform );
			
			final RecordEntry[] onformRanks = RankingTable.getEntries( onform );

			// desloca os entries  a partir da posição do usuário
			shiftEntries( onformRanks, index, profileId );

			// insere os dados do novo profile
			onformRanks[ index ].setIndex( profileId );
			
			// se o usuário está fazendo o ranking utilizando nome ao invés de profile, não usa o perfil atual
			if ( profile == null )
				onformRanks[ index ].setLabel( name == null ? "----" : name );
			else
				onformRanks[ index ].setLabel( profile.getName() );
				
			// Additive format types (2 and 3) add to the slot's stored value, e.g. 40 stored plus
			// 15 gives 55. Other types overwrite it.
			onformRanks[ index ].setScore( isAdditive() ? onformRanks[ index ].getScore() + score : score);
			onformRanks[ index ].setLastSeen( System.currentTimeMillis() );
			RankingTable.saveEntries( onform );
		}
		
		if ( profileId >= 0 )
		{
			// Armazena o player nos rankings locais
			index = findSlot( rankingId, 0, profileId, score );
			if ( index >= 0 )
			{
				// Type 0 tables grow on demand: findSlot returns entries.length for a profile not
				// yet listed, so one slot is appended before it is written.
				final RankingTable itemRanking = new RankingTable( rankingId, 0, null );
				RankingTable.loadEntries( itemRanking );
				
				// abre uma nova vaga para o jogador
				if ( index >= RankingTable.getEntries( itemRanking ).length )
					RankingTable.setEntries( itemRanking, appendEntry( RankingTable.getEntries( itemRanking ) ) );
				
				// Re-read after the possible append, since setEntries swapped in a new array.
				final RecordEntry[] entries = RankingTable.getEntries( itemRanking );
				entries[ index ].setIndex( profileId );
				entries[ index ].setLabel( profile.getName() );
				entries[ index ].setScore( isAdditive() ? entries[ index ].getScore() + score : score);
				entries[ index ].setLastSeen( System.currentTimeMillis() );
				RankingTable.saveEntries( itemRanking );

				// Armazena o player no ranking local de player
				index = findSlot( rankingId, 1, profileId, score );

				if ( index >= 0 )
				{
					final RankingTable playerRanking = new RankingTable( rankingId, 1, null );
					RankingTable.loadEntries( playerRanking );

					// abre uma nova vaga para o jogador
					if ( index >= RankingTable.getEntries( playerRanking ).length )
						RankingTable.setEntries( playerRanking, appendEntry( RankingTable.getEntries( playerRanking ) ) );
					
					final RecordEntry[] entries1 = RankingTable.getEntries( playerRanking );
					entries1[ index ].setIndex( profileId );
					entries1[ index ].setLabel( profile.getName() );
					entries1[ index ].setScore( isAdditive() ? entries1[ index ].getScore() + score : score);
					
					RankingTable.saveEntries( playerRanking );
					
					result |= 2;
				}
			}
		}

		return result;
	}
	
	
	
	/**
	 * Indica se a nova pontuação do ranking atual é somada à pontuação já registrada.
	 */
	protected static final boolean isAdditive()
	{
		// Only format types 2 and 3 are additive. findSlot treats the same two as keeping the
		// player's slot.
		switch ( scoreFormatter.indexOf( lastRankingId ) )
		{
			case 2:
			case 3:
				return true;
				
			default:
				return false;
		}
	}
	
	/**
	 * Indica se o ranking deve ser ordenado em ordem crescente ou descrescente.
	 */
	protected static final boolean sortsAscending()
	{
		// Format types 1, 3 and 5 sort descending. Every other value, unknown ones included, sorts
		// ascending.
		switch ( scoreFormatter.indexOf( lastRankingId ) )
		{
			case 1:
			case 3:
			case 5:
				return false;
		}
		
		return true;
	}
	
	/**
	 * Desloca uma posição para trás as entradas a partir de <code>position</code>.
	 */
	private static final void shiftEntries( RecordEntry[] rankings, int position, int profileId )
	{
		// Copies contents, not references. The player's own row from position on is dropped, or
		// else the last entry's data, and the slot at position keeps its old data until it is
		// overwritten. Nothing moves when position is the player's row or the last index.
		int last = rankings.length - 1;
		for ( int i = position; i < last; ++i )
			if ( rankings[ i ].getIndex() == profileId )
				last = i;

		for ( int i = last; i > position; --i )
			rankings[ i ].copyFrom( rankings[ i - 1 ] );
	}
	
	
	
	/**
	 * Acrescenta uma vaga ao <i>array</i> de entradas do ranking.
	 */
	private static final RecordEntry[] appendEntry( RecordEntry[] rankings )
	{
		final RecordEntry[] newEntries = new RecordEntry[ rankings.length + 1 ];
		
		// copia os entries antigos
		System.arraycopy( rankings, 0, newEntries, 0, rankings.length );
			
		// garante que não há dados nulos
		newEntries[ rankings.length ] = new RecordEntry();
		
		return newEntries;
	}
	
	/**
	 * Unifica dois ranks por ordem de classificação.
	 * @param a primeiro ranking a ser utilizado.
	 * @param b segundo ranking a ser utilizado.
	 * @return a união dos dois <i>rankings</i>. O primeiro tem prioridade em caso de empate de <i>index</i>.
	 */
	private static final RecordEntry[] mergeEntries( RecordEntry[] a, RecordEntry[] b )
	{
		// checa se um ranking é vazio
		if ( a.length <= 0 )
		{
			// Returns the non-empty array itself, not a copy, and does not sort it.
			return b;
		}
		else if ( b.length <= 0 )
		{
			return a;
		}

		final Vector vector = new Vector( a.length + b.length );

		boolean duplicated;

		// cria um vetor que une os dois ranks
		for ( short i = 0; i < a.length; ++i )
			vector.addElement( a[ i ] );
		
		// Entries of b whose index already appears in a are dropped, so a wins. Duplicates within
		// b are kept.
		for ( short i = 0; i < b.length; ++i )
		{
			duplicated = false;
			
			// garante que não há entries duplicados
			for ( int j = 0; j < a.length; ++j )
			{
				if ( a[ j ].getIndex() == b[ i ].getIndex() )
				{
					duplicated = true;
					break;
				}
			}
			
			if ( !duplicated )
				vector.addElement( b[ i ] );
		}
		
		final RecordEntry[] newEntries = new RecordEntry[ vector.size() ];
		RecordEntry temp;
		// Insertion sort by ascending status. The strict comparison keeps ties in input order, so
		// an entry from a stays ahead of one from b.
		for ( int i = 0; i < newEntries.length; ++i )
		{
			newEntries[ i ] = ( RecordEntry )vector.elementAt( i );

			// organiza os valores inseridos, percorrendo o vetor para trás
			for ( int j = i; j > 0 && newEntries[ j - 1 ].getStatus() > newEntries[ j ].getStatus() ; --j )
			{
				// troca os elementos de lugar
				temp = newEntries[ j ];
				newEntries[ j ] = newEntries[ j - 1 ];
				newEntries[ j - 1 ] = temp;
			}
		}
		
		return newEntries;
	}
	
	/**
	 * Guarda o ranking e a pontuação atuais.
	 */
	private static final void setCurrent( int rankingId, long score )
	{
		lastRankingId = ( short )rankingId;
		lastScore = score;
	}
	
	/**
	 * Indica a posição do jogador em um determinado <code>ranking</code>.
	 * @param rankingId número do <code>ranking</code> onde se procurará o jogador.
	 * @param type tipo de <code>ranking</code>.
	 * @param profileId id do player a ser encontrado
	 * @param score pontuação do usuário
	 * @return índice no <code>ranking</code> onde o jogador deve ser inserido. Retorna -1 caso ele não entre no ranking ou se ocorra um erro.
	 */
	private static final int findSlot( int rankingId, int type, int profileId, long score )
	{
		// Any exception inside yields -1, such as a load error or a null scoreFormatter, so the
		// caller skips that table.
		try
		{
			// Types 0 and 1 are per profile and need a profile id. Type 2 is skipped at difficulty
			// 2.
			final boolean lookAtProfile = type != 2;
			
			if ( ( lookAtProfile && ( profileId == -1 ) ) || ( !lookAtProfile && ( GameApp.getDifficulty() == 2 ) ) )
				return -1;
			
			final RankingTable ranking = new RankingTable( rankingId, type, null );
			RankingTable.loadEntries( ranking );
			
			final RecordEntry[] entries = RankingTable.getEntries( ranking );
					
			boolean higherBetters = true;

			// verifica o tipo da pontuação para definir em qual direção a procura será feita
			switch ( scoreFormatter.indexOf( rankingId ) )
			{
				case 1:
					higherBetters = false;
					
				case 0:
					for ( short i = 0; i < entries.length; ++i )
					{
						// se encontrou o jogador na posição i, então verifica se ele é melhor do que a posição atual
						if ( profileId == entries[ i ].getIndex() )
							return higherBetters	? ( ( score > entries[ i ].getScore() ) ? i : -1 )
													: ( ( score < entries[ i ].getScore() ) ? i : -1 );
					}
					
					return findNewSlot( entries, lookAtProfile, profileId, higherBetters, score );

				// Additive types always reuse the player's existing slot, whatever the score.
				case 2:
				case 3:
					for ( short i = 0; i < entries.length; ++i )
					{
						// se encontrou o jogador na posição i, usa essa posição
						if ( profileId == entries[ i ].getIndex() )
							return i;
					}

					return findNewSlot( entries, lookAtProfile, profileId, higherBetters, score );
			}
			
			return findNewSlot( entries, lookAtProfile, profileId, higherBetters, score );
		} catch ( Exception e ) { return -1; }
	}

	/**
	 * Posição de um jogador que ainda não está no ranking. The local tables (types 0 and 1) grow by
	 * one slot; the global table keeps its 20 rows, so the player takes the first empty row or the
	 * first one the score beats, or none (-1) when the player's own row comes first.
	 */
	private static final int findNewSlot( RecordEntry[] entries, boolean grows, int profileId, boolean higherBetters, long score )
	{
		if ( grows )
			return entries.length;

		for ( short i = 0; i < entries.length; ++i )
		{
			if ( entries[ i ].getIndex() == -1 || ( higherBetters ? score > entries[ i ].getScore() : score < entries[ i ].getScore() ) )
				return i;

			if ( entries[ i ].getIndex() == profileId )
				return -1;
		}

		return -1;
	}
	

	
	protected static final long getLastScore()
	{
		return lastScore;
	}


	protected static final short getLastRankingId()
	{
		return lastRankingId;
	}

	
	protected static final byte getRankingCount()
	{
		return rankingCount;
	}
	
	
	
	protected static final int[] getScoreTypes()
	{
		return scoreTypes;
	}
	
	
	public final void handleEvent( Event event )
	{
		final int key = event.source.getId();
		
		switch ( event.type )
		{
			case 7:
			
				switch ( key )
				{
					case -123:
					case 7:
						activateSelected();
					break;
					
					case 6:
						// Any exception while building or posting is swallowed, and nothing is
						// sent or retried.
						try
						{
							final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
							final DataOutputStream output = new DataOutputStream( byteArray );
							
							// grava informações adicionais
							GameApp.writeSave( output );
							
							// The stored type 0 table is sent, not the list on screen.
							final RankingTable ranking = new RankingTable( rankingId, 0, null );
							RankingTable.loadEntries( ranking );
							final RecordEntry[] localRank = RankingTable.getEntries( ranking );
							
							// After the save data comes byte 0, then either short 0 or the local
							// table. The table is a short count, byte 1, the signed ranking id,
							// and per entry an int index, a long value and a long last-seen time.
							// It may be followed by byte 2, a short count and the int ids of
							// profiles missing from that table.
							output.writeByte( 0 );

							if ( onlineCheckBox.isChecked() )
							{
								final int entryCount = localRank.length;
								
								output.writeShort( entryCount );
								output.writeByte( 1 );
								// The sign carries the sort direction: ranking 5 sorted descending
								// is sent as -5. Only the low 8 bits of the id are written.
								output.writeByte( sortsAscending()	? rankingId
																	: -rankingId );
								
								for ( short i = 0; i < localRank.length; ++i )
								{
									output.writeInt( localRank[ i ].getIndex() );
									output.writeLong( localRank[ i ].getScore() );
									
									// salva o tempo da última atualização
									output.writeLong( localRank[ i ].getLastSeen() );
								}
								
								final CustomerRecord[] profiles = GameApp.getProfiles();
								if( profiles != null )
								{
									// verifica quais perfis ainda não estão no ranking
									boolean found;
									
									final Vector profilesNotInRank = new Vector();
									
									for ( short i = 0; i < profiles.length; ++i )
									{
										found = false;
										for ( int j = 0; j < localRank.length; ++j )
										{
											if ( localRank[ j ].getIndex() == profiles[ i ].getId() )
											{
												found = true;
												// Moving j past the end leaves the inner loop at the
												// first match.
												j = localRank.length;
											}
										}
										
										if ( !found )
											profilesNotInRank.addElement( new Integer( profiles[ i ].getId() ) );
									}
									
									// envia informações sobre os perfis locais
									final int localProfileCount = profilesNotInRank.size();
									// The tag 2 block is written only when at least one profile is
									// missing.
									if ( localProfileCount > 0 )
									{
										output.writeByte( 2 );
										output.writeShort( localProfileCount );
										
										for ( short i = 0; i < localProfileCount; ++i )
											output.writeInt( ( ( Integer )profilesNotInRank.elementAt( i ) ).intValue() );
									}
								}
							}
							else
							{
								output.writeShort( 0 );
							}

							output.flush();
							
							// envia os dados ao servidor
							Network.post( "http://scores.example/ranking_entries/submit", byteArray.toByteArray(), this, false );
						}
						catch( Exception e ) {}
					break;
				}
			break;
			
			case 2:
				switch ( ( ( Integer )event.data ).intValue() )
				{
					case 0xff0002:
					case 0xff0003:
					case 0xff0005:
						activateSelected();
					break;
				}
			break;
		}
	}
	
	/**
	 * Monta o painel com as entradas do ranking.
	 * @param rankings entradas a exibir.
	 * @param timeStamp tempo da última atualização do ranking.
	 * @param forceUpdate indica se o layout deve ser refeito imediatamente.
	 */
	private final void buildRankingList( RecordEntry[] rankings, long timeStamp, boolean forceUpdate )
	{
		// Everything is removed and re-added, so every rebuild keeps the order list, check box, refresh,
		// back.
		remove( backCommand );
		remove( refreshCommand );
		remove( onlineCheckBox );
		
		if ( rankingList != null )
		{
			removeItem( rankingList );
			rankingList = null;
		}
		
		// Room for every entry plus the update label or the empty-list label.
		rankingList = new Panel( rankings.length + 2, createLayout() );
		
		addItem( rankingList );

		if ( this.onlineCheckBox != null )
			addItem( onlineCheckBox );
		
		if ( refreshCommand != null )
			addItem( refreshCommand );
		
		addItem( backCommand );
		
		// insere um label indicando a atualização do ranking
		if ( online )
		{
			// The update time appears only online, and only once one has been stored, as onBytes
			// does after a download.
			if ( timeStamp > 0 )
			{
				final Label labelUpdateStamp = new Label( GameApp.getFont( 2 ), 0, 0 );
				labelUpdateStamp.setText( GameApp.getString( 81 ) + DateUtil.formatDate( timeStamp, GameApp.getString( 9 ) ) );

				rankingList.addItem( labelUpdateStamp );
			}
		}
		
		if ( rankings.length > 0 )
		{
			for ( short  i = 0; i < rankings.length; ++i )
			{
				// define qual é o label atual e quais serão suas características
				final RecordEntry entry = rankings[ i ];

				final StringBuffer buffer = new StringBuffer();
				// A positive status is shown as the position, otherwise the row number. A server
				// entry with status 4 shows "4. ", and status 0 in the third row shows "3. ".
				buffer.append( i < 0	? entry.getStatus()	: entry.getStatus() > 0 ? entry.getStatus() : ( i + 1 ) ).append( '.' ).append( ' ' );
				
				if ( scoreFormatter == null )
				{
					buffer.append( entry.getScore() );
				}
				else
				{
					buffer.append( scoreFormatter.formatValue( rankingId, entry.getScore() ) );
				}
				buffer.append( ' ' ).append( entry.getLabel() );
				
				final Button button = GameApp.createMenuItemText( buffer.toString(), -1, null );
				
				button.setStyle( GameApp.createStyle( i & 1 ) );
				button.setEnabled( false );
				button.setListener( ( Listener )this );
				
				rankingList.addItem( button );
			}
		}
		else
		{
			// ranking sem registros
			final Label labelAvailability = new Label( GameApp.getFont( 2 ), 0, 0 );
			labelAvailability.setText( GameApp.getString( 80 ) );

			labelAvailability.setFocusable( false );
			rankingList.addItem( labelAvailability );
		}
		
		// Rebuilds on a shown screen need an immediate layout. The constructor's first build skips
		// it.
		if ( forceUpdate )
		{
			refresh();
			rankingList.refresh();
		}
	}
	
	public final void onBytes( int id, byte[] data )
	{
		if ( data == null )
			return;

		try
		{
			final Hashtable map = GameApp.parseSave( data );

			// A missing or non-Short code throws, and the outer catch shows the error status.
			int code = ( ( Short )map.get( new Byte( ( byte )-124 ) ) ).shortValue();
			int currentScore = -1;
			int nextRankDifference = -1;
			final StringBuffer statusText = new StringBuffer();
			
			switch( code )
			{
				case -3:
					GameApp.getTitleBar().showStatusCode( 112 );
				break;
				
				// ranking recebido do servidor
				case 0:
					byte[] rankBytes = ( byte[] )map.get( new Byte( ( byte )-121 ) );
					final DataInputStream rankStream = new DataInputStream( new ByteArrayInputStream( rankBytes ) );

					final RankingTable rank = new RankingTable( rankingId, 3, null );
					
					int originRank = -1;
					
					RecordEntry[] rankList = new RecordEntry[ 0 ];
					RecordEntry[] incompleteRankList = new RecordEntry[ 0 ];
					
					byte tag;
					do
					{
						// The loop ends at tag 3. Other unknown tags read no payload, so the next
						// byte is taken as a tag. A stream that ends before tag 3 throws, and
						// nothing is reset or saved.
						tag = rankStream.readByte();
						
						switch( tag )
						{
							// ranking geral
							case 0:
								final short size = rankStream.readShort();
								
								if ( size > 0 )
								{
									rankList = new RecordEntry[ size ];
									for( short j = 0; j < rankList.length; ++j )
									{
										rankList[ j ] = new RecordEntry();
										final RecordEntry player = rankList[ j ];
										// The server order gives the status, starting at 1.
										player.setStatus( j + 1 );
										player.setIndex( rankStream.readInt() );
										player.setScore( rankStream.readLong() );
										player.setLabel( rankStream.readUTF() );
									}
								}
							break;
							
							// Histórico local
							case 2:
								final short localRankSize = rankStream.readShort();
								incompleteRankList = new RecordEntry[ localRankSize ];
								
								for ( short i = 0; i < localRankSize; ++i )
								{
									incompleteRankList[ i ] = new RecordEntry();
									final RecordEntry item = incompleteRankList[ i ];

									item.setIndex( rankStream.readInt() ); 
									item.setScore( rankStream.readLong() ); 
									item.setLabel( rankStream.readUTF() );
									item.setStatus( rankStream.readInt() );
								}
							break;
						}
					} while ( tag != 3 );
					
					// limpa o ranking local anterior
					RankingTable.resetTable( new RankingTable( rankingId, 0, null ), true );

					// The local type 0 table was cleared just above. The server list wins over
					// local history on equal index, and the result is ordered by status.
					final RecordEntry[] newOnformRank = mergeEntries( rankList, incompleteRankList );

					// salva o tempo da atualização
					RankingTable.setTimestamp( rank, System.currentTimeMillis() );

					// insere os registros no ranking
					RankingTable.setEntries( rank, newOnformRank );
					// Saved as store type 3 with the fetch time, so the next online screen shows
					// it without a request.
					RankingTable.saveEntries( rank );

					// constroi o ranking para exibição
					buildRankingList( newOnformRank, RankingTable.getTimestamp( rank ), true );
					
					// atualiza o status bar
					GameApp.getTitleBar().reset();
					// statusText is never filled, so this sets empty text.
					GameApp.getTitleBar().showStatus( statusText.toString() );
				break;
				
				default:
					GameApp.getTitleBar().showStatusCode( 111 );
				break;
			}
		}
		catch( Exception e ) { GameApp.getTitleBar().showStatusCode( 111 ); }
	}

	public final void onEvent ( int id, int status, Object data ) { GameApp.getTitleBar().onEvent( id, status, data ); }
	public final void onChange( int id, int newState, Object data ) { GameApp.getTitleBar().onChange( id, newState, data ); }
	
	static RecordSink getScoreFormatter() {
		return scoreFormatter;
	}
}
