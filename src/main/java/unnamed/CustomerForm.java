package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class CustomerForm extends MenuScreen implements RequestListener {

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// armazena o ID da operação pendente
	private int pending = -1;

	// índice do cliente selecionado para edição
	private static byte savedIndex = -1;
	
	private final boolean newCustomer;

	// último comando acionado (utilizado no caso específico da lembrança de senha, onde a saída é via retorno do servidor)
	private int lastCmd = -1;

	private final Button btAction, btHelp, btBack, btCancel;
	private final Button btKeep;
	private final Label hint;
	private final InfoItem chRemember;
	private final ChoiceGroup cgGender;

	// armazena o e-mail original do usuário
	private final String email;

	/**
	 * índice de cada tipo de informação na data. os valores variam de acordo com os campos utilizados
	 */
	private final	byte	IDX_DATE_DAY,
								IDX_DATE_MONTH,
								IDX_DATE_YEAR;

	// quantidade de campos do formulário
	private static final byte FIELDS_ARRAY_SIZE	= 10;

	/**
	 * campos do formulário
	 */
	private final EditableField[] fields = new EditableField[ FIELDS_ARRAY_SIZE ];
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public CustomerForm( boolean newCustomer, boolean editable, int returnId ) {
		super( 25 );
		
		this.newCustomer = newCustomer;
		setBackScreenId( returnId >= 0 ? returnId : 102 );

		CustomerRecord cr = savedIndex < 0 || newCustomer ? new CustomerRecord() : GameApp.getProfile( savedIndex );

		// salva o e-mail de registro
		email = cr.getEmail();

		// adiciona o código caso o registro já exista
		if ( !newCustomer && savedIndex >= 0 ) {
			final Caption id = new Caption( GameApp.getFont( 2 ), GameApp.getString( 69 ) + cr.getId() );
			id.setListener( this );
			id.setVisible( true );

			addItem( id );
		}

		// adiciona o nome do cliente
		final Label lbNewUser = new Label( GameApp.getFont( 2 ), 0, 0 );
		lbNewUser.setText( GameApp.getString( 10 ) );
		lbNewUser.setListener( this );
		lbNewUser.setVisible( newCustomer || savedIndex < 0 );

		addItem( lbNewUser );

		/**
		 * tipo de entrada de cada campo (0: livre, 1: só dígitos, 2: sem espaços, 3: senha)
		 */
		final byte[] fieldsInputTypes = new byte[] { 0,
																0,
																0,
																1,
																2,
																1,
																1,
																1,
																3,
																3 };

		/**
		 * campos de texto.
		 * obs.: manter a ordem dos campos, pois isto facilita a implementação e leitura do código.
		 */
		final byte[] FIELD_LABELS = new byte[] { 11,
																		12,
																		13,
																		15,
																		16,
																		-1,
																		-1,
																		-1,
																		23,
																		24 };

		// lista de campos obrigatórios
		final boolean[] fieldsRequired = new boolean[] { true,
																			false,
																			false,
																			false,
																			true,
																			true,
																			true,
																			true,
																			true,
																			true };

		String dateFormat = GameApp.getString( 9 ).toLowerCase();

		final int DAY		= dateFormat.indexOf( "d" );
		final int MONTH	= dateFormat.indexOf( "m" );
		final int YEAR		= dateFormat.indexOf( "y" );

		if ( DAY < MONTH ) {
			if ( MONTH < YEAR ) {
				IDX_DATE_DAY		= 5;
				IDX_DATE_MONTH	= 6;
				IDX_DATE_YEAR	= 7;
			} else {
				if ( DAY < YEAR ) {
					IDX_DATE_DAY		= 5;
					IDX_DATE_MONTH	= 7;
					IDX_DATE_YEAR	= 6;
				} else {
					IDX_DATE_DAY	= 6;
					IDX_DATE_MONTH	= 7;
					IDX_DATE_YEAR	= 5;
				} // fim else ( IDX_DAY... < IDX_YEAR... )
			} // fim else ( IDX_MONTH... < IDX_YEAR... )
		} else {
			if ( MONTH < YEAR ) {
				IDX_DATE_DAY	= 6;
				IDX_DATE_MONTH	= 5;
				IDX_DATE_YEAR	= 7;
			} else {
				if ( DAY < YEAR ) {
					IDX_DATE_DAY	= 7;
					IDX_DATE_MONTH	= 5;
					IDX_DATE_YEAR	= 6;
				} else {
					IDX_DATE_DAY	= 7;
					IDX_DATE_MONTH	= 6;
					IDX_DATE_YEAR	= 5;
				} // fim else ( IDX_DAY... < IDX_YEAR... )
			} // fim else ( IDX_MONTH... < IDX_YEAR... )
		} // fim else ( IDX_DAY... < IDX_MONTH... )

		// tamanho máximo dos campos, em caracteres (também define a largura)
		final byte FIELDS_MAX_LENGTH[] = new byte[] {
			12,	// nome
			30,	// telefone
			30,	// cidade
			20,	// CEP
			40,	// e-mail
			( byte ) ( IDX_DATE_YEAR == 5 ? 4 : 2 ),	// data: o campo do ano é mais largo
			( byte ) ( IDX_DATE_YEAR == 6 ? 4 : 2 ),
			( byte ) ( IDX_DATE_YEAR == 7 ? 4 : 2 ),
			12,	// senha
			12	// confirmar senha
		};

		// a data de nascimento será composta por 3 campos de texto, dispostos lado a lado
		final Panel pnDate = new SizedItem( this, 6 );
		final Layout pnDateLayout = new Layout( ( byte ) 0, 32 );
		pnDateLayout.columns.setXY( 0, 4 );
		pnDateLayout.rows.setXY( 3, 4 );

		pnDate.setLayout( pnDateLayout );
		pnDate.add( GameApp.createLabel( 18, null ) );

		// adiciona os campos
		Label lbHint = null;

		for ( byte i = 0; i < FIELDS_ARRAY_SIZE; ++i ) {
			Object textId = null;

			EditableField f;

			// data de nascimento
			if ( i >= 5 && i <= 7 ) {
				if ( i == 5 )
					addItem( pnDate );

				f = new EditableField( GameApp.getFont( 2 ), null, FIELDS_MAX_LENGTH[ i ], ( byte ) 1, true );
				CustomerForm.this.fields[ i ] = f;

				f.setIcon( GameApp.createIconImage() );
				f.setStyle( GameApp.createTheme( false ) );

				pnDate.addItem( f );

				// coloca a barra somente se não estiver na última posição
				if ( i < 7 )
					pnDate.addItem( new Caption( GameApp.getFont( 2 ), "/" ) );
			// demais campos
			} else {
				final String txt = fieldsRequired[i] ? ( GameApp.getString( FIELD_LABELS[ i ] ) + "(*)" ) : GameApp.getString( FIELD_LABELS[ i ] );
				f = GameApp.createFieldText( i, FIELDS_MAX_LENGTH[ i ], fieldsInputTypes[ i ], txt );

				CustomerForm.this.fields[ i ] = f;

				// adiciona o campo ao formulário
				addItem( f );

				// inicializa os campos com os dados do cliente selecionado
				switch ( i ) {
					case 0:
						f.setText( cr.getName(), false );
					break;

					case 1:
						f.setText( cr.getPhone(), false );
					break;

					case 2:
						f.setText( cr.getCity(), false );
					break;

					case 3:
						f.setText( cr.getPostalCode(), false );
					break;

					case 4:
						f.setText( cr.getEmail(), false );

						if ( !newCustomer && savedIndex >= 0 ) {
							lbHint = new Label( GameApp.getFont( 2 ), 0, 3 );

							lbHint.setId( 21 );
							lbHint.setListener( this );

							addItem( lbHint );
						}
					break;

					case 8:
					case 9:
						if ( cr.isRemembered() )
							f.setText( cr.getPassword(), false );
					break;
				} // fim switch ( i )
			} // fim else
			
			f.setListener( this );
			f.setMaskChar( '*' );
			f.setEnabled( newCustomer );
		} // fim for ( byte i = 0; i < FIELDS_ARRAY_SIZE; ++i )

		hint = lbHint;

		updateHint();

		// atualiza a data de nascimento, se houver
		if ( cr.getBirthTime() != -1  ) {
			final java.util.Date date = new java.util.Date( cr.getBirthTime() );
			final java.util.Calendar calendar = java.util.Calendar.getInstance();

			calendar.setTime( date );

			final int day	= calendar.get( java.util.Calendar.DAY_OF_MONTH );

			fields[ IDX_DATE_DAY ].setText( ( day < 10 ? "0" : "" ) + String.valueOf( day ), false );

			final int month = calendar.get( java.util.Calendar.MONTH ) + 1;

			fields[ IDX_DATE_MONTH ].setText( ( month < 10 ? "0" : "" ) + String.valueOf( month ), false );

			fields[ IDX_DATE_YEAR ].setText( String.valueOf( calendar.get( java.util.Calendar.YEAR ) ), false );
		} // fim if ( cr.getBirthTime() != -1 )
		
		// adiciona a opção "lembrar"
		chRemember = new InfoItem( GameApp.createHeaderItem(), GameApp.getFont( 2 ), GameApp.getString( 58 ), true );
		chRemember.setChecked( cr.isRemembered() );
		chRemember.setEnabled( newCustomer );
		
		addItem( chRemember );		
		
		// adiciona o combobox (Select Box) de gênero
		cgGender = new ChoiceGroup( GameApp.createHeaderItem(), GameApp.getFont( 2 ), new String[] {
			GameApp.getString( 20 ),
			GameApp.getString( 21 ),
			GameApp.getString( 22 )
		}, 0 );

		// ajustes do combobox "sexo" a fim de combinar com o restante dos campos
		( ( Layout ) cgGender.getLayout() ).columns.setXY( 3, 4 );

		// criação da label genérica, que apresenta o texto "sexo"
		cgGender.add( GameApp.createLabel( 19, GameApp.createTheme( false ) ) );

		switch ( cr.getGender() ) {
			case 'f':
				cgGender.setSelectedIndex( 1 );
			break;

			case 'm':
				cgGender.setSelectedIndex( 2 );
			break;

			default:
				cgGender.setSelectedIndex( 0 );
			break;
		}
		cgGender.setEnabled( newCustomer );
		
		addItem( cgGender );
				
		btHelp	= newCustomer ? null : GameApp.createMenuItem( 60, 13, this );
		if ( btHelp != null )
			addItem( btHelp );

		btAction	= GameApp.createMenuItem( newCustomer ? 5 : 6, newCustomer ? 11 : 12, this );
		addItem( btAction );

		if ( newCustomer ) {
			btKeep = null;
			btCancel = null;
		} else {
			btKeep = GameApp.createMenuItem( 61, 15, this );
			addItem( btKeep );

			addItem( GameApp.createMenuItem( 25, 22, this ) );
			
			btCancel = GameApp.createMenuItem( 71, 19, this );
			addItem( btCancel );
		}

		btBack = GameApp.createMenuItem( newCustomer ? 3 : 2, newCustomer ? 14 : 16, this );
		addItem( btBack );		
		
		if ( newCustomer || editable )
			resetForm();
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void onBytes( int id, byte[] response ) {
		cancelRequest( false );

		if ( response != null ) {
			DataInputStream input = null;
			final CustomerRecord cr;
			int fail = -1;
			int txt = -1;

			try {
				cr = newCustomer ? new CustomerRecord() : GameApp.getProfile( savedIndex );

				final Hashtable save = GameApp.parseSave( response );

				final short CODE	= ( ( Short ) save.get( new Byte( ( byte ) -124 ) ) ).shortValue();

				// verifica o código
				switch ( CODE ) {
					case -3:
						txt = 112;
					break;

					case -2:
						txt = 113;
					break;

					case -1:
						txt = 111;
					break;
				
					// registro atualizado com sucesso
					case 0:
						final byte[] customerData = ( byte[] ) save.get( new Byte( ( byte ) -121 ) );

						// carrega o novo registro todo, tentando deixar tudo consistente
						input = new DataInputStream( new ByteArrayInputStream( customerData ) );

						// e-mail retornado pelo servidor
						String email = "";

						int resultText = -1;

						switch ( lastCmd ) {
							case 20:
								resultText = 75;

								cr.load( customerData );

								email = cr.getEmail();
							break;

							// lembrança de senha
							case 22:
								// e-mail de confirmação
								String emailOk = "";

								try {
									input = new DataInputStream( new ByteArrayInputStream( customerData ) );

									byte next;

									do {
										next = input.readByte();

										// lê o código de retorno do servidor
										switch ( next ) {
											case 4:
												emailOk = input.readUTF();
											break;
										}
									} while ( next != 8 );
								} finally {
									if ( input != null ) {
										try {
											input.close();
										} catch ( Exception e ) {}
									}
								}

								// remonta o menu em versão limitada (sem menu de options)
								reset();

								final Label lbEmailSent = new Label( GameApp.getFont( 2 ), 0, 5 );
								lbEmailSent.setText( GameApp.getString( 26 ) + emailOk + "." );
								lbEmailSent.setListener( this );
								addItem( lbEmailSent );

								btBack.setText( GameApp.getString( 2 ) );
								addItem( btBack );

								refresh();

								// avisa que o substate foi finalizado
								GameApp.getTitleBar().showStatusId( 27 );

								return;								
							// registro
							default:
								// atualiza as informações de registro com o novo valor
								cr.setPhone( fields[ 1 ].getText() );
								cr.setCity( fields[ 2 ].getText() );
								cr.setName( fields[ 0 ].getText() );
								cr.setEmail( fields[ 4 ].getText() );
								cr.setPostalCode( fields[ 3 ].getText() );
								cr.setPassword( fields[ 8 ].getText() );
								cr.setRemember( chRemember.isChecked() );

								// data de aniversário
								final long birth = DateUtil.toDate( Integer.valueOf( fields[ IDX_DATE_DAY ].getText() ).intValue(),
																														Integer.valueOf( fields[ IDX_DATE_MONTH ].getText() ).intValue(),
																														Integer.valueOf( fields[ IDX_DATE_YEAR ].getText() ).intValue()
																														);
								cr.setBirthTime( birth );

								// gênero
								switch ( cgGender.getSelectedIndex() ) {
									case 0:
										cr.setGender( 'n' );
									break;

									case 1:
										cr.setGender( 'f' );
									break;

									case 2:
										cr.setGender( 'm' );
									break;
								}

								cr.load( customerData );
								
								email = cr.getEmail();								
								
								if ( newCustomer ) {
									resultText = 86;

									GameApp.saveProfile( cr );
									
									break;
								} else {
									resultText = 87;

									GameApp.persist();									
								}								
							break;
						} // fim switch ( lastCmd )

						if ( ( !newCustomer ) && ( this.email.compareTo( email.toLowerCase() ) == 0 ) ) {
							activateSelected();
						} else {
							// remove o menu original e cria um substitudo por uma label de texto
							reset();

							final Label label = new Label( GameApp.getFont( 2 ), 0, 5 );
							label.setText( GameApp.getString( 73 ) + email + GameApp.getString( 74 ) + DateUtil.formatDate( cr.getConfirmDeadline(), GameApp.getString( 9 ) ) );
							label.setListener( this );
							addItem( label );

							// remove o item "confirmar" e coloca o "voltar", não necessitamos mais das instruções
							btBack.setText( GameApp.getString( 2 ) );
							addItem( btBack );

							refresh();
						}

						// avisa que o substate foi finalizado
						GameApp.getTitleBar().showStatusId( resultText );
					break;

					case 1:
						txt	= 88;
						fail	= 0;
					break;
					
					case 2:
						txt	= 89;
						fail	= 0;						
					break;					
					
					case 3:
						txt	= 90;
						fail	= 0;						
					break;					

					case 4:
						txt	= 94;
						fail	= 4;						
					break;						
					
					case 5:
						txt	= 96;
						fail	= 4;	
					break;	

					case 6:
						txt	= 99;
						fail	= 8;
					break;

					case 7:
						txt	= 101;
						fail	= 9;						
					break;					

					case 8:
						txt	= 91;
						fail	= 1;
					break;

					case 15:
						txt	= 95;
						fail	= 4;						
					break;
				} // fim switch ( CODE )

				// se for encontrado um erro / falha para o registro de clientes, então, existe um erro de comunicação com o servidor
				if ( txt >= 0 ) {
					// se for recebido um aviso de falha para algum campo, então indica o mesmo
					if ( fail >= 0 ) {
						fields[ fail ].getStyle().applyState( 4 );
						GameApp.getDisplay().setCurrentItem( fields[ fail ] );
					}

					// navega para a mensagem de resposta
					GameApp.getTitleBar().showStatusCode( txt );
				}
			} catch ( Exception e ) {
			} finally {
				if ( input != null ) {
					try {
						input.close();
					} catch ( IOException e ) {}
				}
			}
		} // fim if ( response != null )

		// chama o processamento genérico da superclasse
		GameApp.getTitleBar().onBytes( id, response );
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void onEvent( int id, int event, Object message ) {
		if ( id == pending ) {
			GameApp.getTitleBar().onEvent( id, event, message );

			switch ( event ) {
				case 7:
					cancelRequest( false );
				break;
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void onChange( int id, int status, Object message ) {
		if ( id == pending ) {
			// chama o processamento genérico da superclasse
			GameApp.getTitleBar().onChange( id, status, message );

			cancelRequest( false );
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** Valida os campos do formulário. */
	private final boolean validateFields() {
		// campo que encontrou falha de validação
		byte errorField = -1;
		int error = -1;

		// antes de tudo, remove os espaços em branco desnecessários de todos os campos
		for ( byte index = 0; index < FIELDS_ARRAY_SIZE; ++index ) {
			String text = fields[ index ].getText().trim();

			int pos = text.indexOf( "  " );

			while ( pos >= 0 ) {
				text = text.substring( 0, pos ) + text.substring( pos + 1 );

				// remove o espaço extra
				pos = text.indexOf( "  " );
			}

			// atualiza o texto
			fields[ index ].setText( text, false );
		} // fim for ( byte index = 0; index < FIELDS_ARRAY_SIZE; ++index )

		String s = null;

		s = fields[ 0 ].getText();

		// nome
		if ( s.length() < 2 ) {
			errorField = 0;
			error	= 90;
			fields[ errorField ].getStyle().applyState( 4 );
		} else {
			if ( !isNameChar( s.charAt( 0 ) ) ) {
				errorField = 0;
				error	= 89;
				fields[ errorField ].getStyle().applyState( 4 );
			}
		} // fim else

		s = fields[ 3 ].getText();

		// CEP
		if ( s.length() > 0 ) {
			if ( s.length() < 8 ) {
				if ( errorField < 0 ) {
					errorField = 3;
					error = 92;
					}

				fields[ 3 ].getStyle().applyState( 4 );
			} else {
				// verifica caracteres inválidos
				if ( ( containsCharType( s, ( byte ) 4 ) || containsCharType( s, ( byte ) 1 ) ) || containsCharType( s, ( byte ) 2 ) ) {
					if ( errorField < 0 ) {
						errorField = 3;
						error = 93;
					}

					fields[ 3 ].getStyle().applyState( 4 );
				}
			} // fim else ( s.length() < 8 )
		} // fim if ( s.length() > 0 )

		s = fields[ 4 ].getText();

		// se não possuir um @, então não é e-mail
		if ( s.length() >= 6 ) {
			final int AT = s.indexOf( '@' );

			if ( ( !isNameChar( s.charAt( 0 ) ) ) && ( BitmapFont.getCharGroup( s.charAt( 0 ) ) != 5 ) || ( s.indexOf( ' ' ) >= 0 ) || ( AT < 1 ) || ( AT == s.length() - 1 ) || ( AT != s.lastIndexOf( '@' ) ) || ( s.indexOf( "@." ) >= 0 ) || ( s.indexOf( ".@" ) >= 0 ) || ( s.indexOf( ".." ) >= 0 ) || ( containsCharType( s, ( byte ) 1 ) || containsCharType( s, ( byte ) 2 ) ) ) {
				if ( errorField < 0 ) {
					errorField	= 4;
					error	= 94;
				}

				fields[ 4 ].getStyle().applyState( 4 );
			}
		} else {
			if ( errorField < 0 ) {
				errorField	= 4;
				error	= 96;
			}
			fields[ 4 ].getStyle().applyState( 4 );
		} // fim else

		// verifica a data
		if ( ( fields[ IDX_DATE_DAY ].getText().length() > 0 ) && ( fields[ IDX_DATE_MONTH ].getText().length() > 0 ) && ( fields[ IDX_DATE_YEAR ].getText().length() > 0 ) ) {
			int year = Integer.parseInt( fields[ IDX_DATE_YEAR ].getText() );

			// para o caso em que o usuário digitou somente o final do ano, por exemplo, 1998 = 98, e o servidor só leria isto, que não é um ano válido
			if ( fields[ IDX_DATE_YEAR ].getText().length() < 4 ) {
				final java.util.Date date = new java.util.Date( System.currentTimeMillis() );
				final java.util.Calendar calendar = java.util.Calendar.getInstance();

				calendar.setTime( date );

				// ano em dois dígitos, mas execução já no ano dois mil =)
				final int REF	= calendar.get( java.util.Calendar.YEAR ) - 2000;

				// usamos como referência o ano atual (provavelmente o ano do aparelho do usuário está correto, logo, temos um ano de referência)
				year	= ( year >= REF ) ? ( 1900 + year ) : ( 2000 + year );
				fields[ IDX_DATE_YEAR ].setText( String.valueOf( year ), false );
			} // fim if ( fields[ IDX_DATE_YEAR ].getText().length() < 4 )

			// verifica a data obtendo o retorno, informando, assim, qual campo possui o problema
			final int RES = DateUtil.validateDate( Integer.parseInt( fields[ IDX_DATE_DAY ].getText() ), Integer.parseInt( fields[ IDX_DATE_MONTH ].getText() ), year );

			switch ( RES ) {
				case 1:
					if ( errorField < 0 ) {
						errorField	= IDX_DATE_DAY;
						error	= 102;
					}

					fields[ IDX_DATE_DAY ].getStyle().applyState( 4 );
				break;

				case 2:
					if ( errorField < 0 ) {
						errorField	= IDX_DATE_MONTH;
						error	= 103;
					}

					fields[ IDX_DATE_MONTH ].getStyle().applyState( 4 );
				break;
			}

		} else {
			if ( errorField < 0 ) {
				// detecta qual foi o campo inválido
				if ( !( fields[ IDX_DATE_DAY ].getText().length() > 0 ) ) {
					errorField = IDX_DATE_DAY;
					error	= 102;
					fields[ errorField ].getStyle().applyState( 4 );
				} else if ( !( fields[ IDX_DATE_MONTH ].getText().length() > 0 ) ) {
					errorField = IDX_DATE_MONTH;
					error = 103;
					fields[ errorField ].getStyle().applyState( 4 );
				} else	{
					errorField = IDX_DATE_YEAR;
					error = 104;
					fields[ errorField ].getStyle().applyState( 4 );
				}
			}
		}

		// senha e confirmação de senha
		final String tmppass = fields[ 8 ].getText();
		final String tmppass2 = fields[ 9 ].getText();

		// senha
		if ( tmppass.length() >= 6 ) {
			// verifica se existem vários tipos de caracteres na senha
			final boolean chars = containsCharType( tmppass, ( byte ) 4 ) || containsCharType( tmppass, ( byte ) 2 ) || containsCharType( tmppass, ( byte ) 1 );
			final boolean digits = containsCharType( tmppass, ( byte ) 5 );

			if ( chars && digits ) {
				// a confirmação deve ser idêntica à senha
				if ( tmppass.compareTo( tmppass2 ) != 0 ) {
					if ( errorField < 0 ) {
						errorField	= 9;
						error	= 101;
					}
					fields[ 9 ].getStyle().applyState( 4 );
				}
			} else {
				if ( errorField < 0 ) {
					errorField	= 8;
					error	= 99;
				}
				fields[ 8 ].getStyle().applyState( 4 );
			}
		} else {
			if ( errorField < 0 ) {
				errorField	= 8;
				error = 100;
			}
			fields[ 8 ].getStyle().applyState( 4 );
		}

		// houve algum erro, navega para a página de erro
		if ( errorField >= 0 ) {
			fields[ errorField ].getStyle().applyState( 4 );

			GameApp.getDisplay().setCurrentItem( fields[ errorField ] );

			// navega para a mensagem de resposta
			GameApp.getTitleBar().showStatusCode( error );
		}

		return errorField < 0;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private final boolean isNameChar( char c ) {
		switch ( BitmapFont.getCharGroup( c ) ) {
			case 1:
			case 2:
			case 4:
				return true;
		}

		return false;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private final boolean containsCharType( String s, byte classType ) {
		final char[] chars = s.toCharArray();
		
		for ( byte i = 0; i < chars.length; ++i )
			if ( BitmapFont.getCharGroup( chars[ i ] ) == classType ) return true;

		return false;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** Cancela a operação de rede referente a um acesso ao servidor. */
	private final void cancelRequest( boolean doCancel ) {
		if ( doCancel )
			Network.cancel( pending );

		pending = -1;
		setWaiting( false );
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void setVisible( boolean v ) {
		super.setVisible( v );
		
		if ( pending < 0 && v )
			cancelRequest( false );
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	

	public final void handleEvent( Event event ) {
		final int id = event.source.getId();
		
		events:
		switch ( event.type ) {
			case 8:
				( ( EditableField ) event.source ).setEditable( false );
			break;
			
			case 0:
			case 1:
				switch ( id ) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 8:
					case 9:
					break;

					case 4:
						updateHint();
					break;
					
					default:
						if ( pending < 0 )
							GameApp.getTitleBar().showStatus( GameApp.getString( 2 ) );
					break events;				
				}
				
				if ( ( ( Button ) event.source ).getStyle().getState() != 4 )
					( ( Button ) event.source ).getStyle().applyState( event.type == 0 ? 1 : 0 );
				
				if ( btBack.getId() == 14 && pending < 0 )		
					GameApp.getTitleBar().showStatus( GameApp.getString( 8 ) );
			break;

			case 2:
				switch ( ( ( Integer ) event.data ).intValue() ) {
					case 16711682:
					case 16711683:
					case 16711685:
						activateSelected();
					break;
				}
			break;			
			
			case 7:
				lastCmd	= id;

				switch ( id ) {
					// confirmar / editar
					case 11:
						if ( validateFields() ) {
							try {
								// cria a conexão para realizar o envio dos dados
								final ByteArrayOutputStream bytes	= new ByteArrayOutputStream();
								final DataOutputStream dos	= new DataOutputStream( bytes );

								final CustomerRecord cr;

								cr = newCustomer ? new CustomerRecord() : GameApp.getProfile(savedIndex);

								GameApp.writeSaveData( dos, cr.getId() );

								// envia todos os dados novos para o servidor
								dos.writeByte( 0 );
								dos.writeUTF( fields[ 0 ].getText() );

								dos.writeByte( 4 );
								dos.writeUTF( fields[ 4 ].getText() );

								dos.writeByte( 6 );
								dos.writeUTF( fields[ 8 ].getText() );

								dos.writeByte( 1 );
								dos.writeUTF( fields[ 1 ].getText() );

								dos.writeByte( 2 );
								dos.writeUTF( fields[ 2 ].getText() );

								// converte a data
								final long birth = DateUtil.toDate( Integer.valueOf( fields[ IDX_DATE_DAY ].getText() ).intValue(), Integer.valueOf( fields[ IDX_DATE_MONTH ].getText() ).intValue(), Integer.valueOf( fields[ IDX_DATE_YEAR ].getText() ).intValue() );

								dos.writeByte( 10 );
								dos.writeLong( birth );

								// gênero
								dos.writeByte( 9 );

								switch ( cgGender.getSelectedIndex() ) {
									case 1:
										dos.writeChar( 'f' );
									break;

									case 2:
										dos.writeChar( 'm' );
									break;

									default:
										dos.writeChar( 'n' );
									break;
								}

								dos.writeByte( 3 );
								dos.writeUTF( fields[ 3 ].getText() );

								if ( cr.hasServerId() ) {
									dos.writeByte( 11 );
									dos.writeInt( cr.getId() );

									dos.writeByte( 12 );
									dos.writeLong( cr.getServerTime() );
						
									// marca o fim dos dados
									dos.writeByte( 8 );						
									dos.flush();

									pending =  Network.post( "https://service.example/customers/refresh", bytes.toByteArray(), this, false );
								} else {
									// marca o fim dos dados
									dos.writeByte( 8 );						
									dos.flush();																		

									pending =  Network.post( "https://service.example/customers/add", bytes.toByteArray(), this , false );
								}
								setWaiting( true );

							} catch ( Exception e ) {
							}
						} // fim if ( validateFields() )
					break;

					case 12:
						GameApp.navigateIfIdle( 119, 103 );
						
						event.consume();
				
						break;

					case 13:
						if ( GameApp.getProfile( savedIndex ).isRemembered() ) {
							GameApp.selectProfile( savedIndex );
							GameApp.navigate( 102 );
							break;
						}

						GameApp.navigate( 118 );
					break;

					// ação para os menus do tipo "Voltar" (isto é, cancelar a ação e voltar para o estado anterior do aplicativo)
					case -123:
					case 14:
 					case 16:
						activateSelected();
						
						event.consume();						
					break;

					// para o caso da exclusão de registro
					case 15:
						// remove o menu original e cria um substitudo por uma label de texto
						reset();

						// inclui texto
						try {
							final Label label = new Label( GameApp.getFont( 2 ), 0, 5 );
							label.setText( GameApp.getString( 62 ) );
							label.setListener( this );
							addItem( label );
						} catch ( Exception e ) {
							GameApp.navigate( 103 );
						}

						btAction.setId( 17 );
						btAction.setText( GameApp.getString( 4 ), false );

						btBack.setId( 18 );

						// adiciona o item "sim" e coloca o menu "voltar"
						addItem( btAction );
						addItem( btBack );						
						
						refresh();
						
						event.consume();
					break;
					
					case 17:
						GameApp.removeProfile( savedIndex, true );
						
						GameApp.navigate( 102 );
					break;
					
					case 18: {
						GameApp.navigate( 103 );
						
						event.consume();					
					}
					break;

					case 19:
						// remove o menu original e cria um substitudo por uma label de texto
						reset();

						// inclui texto
						try {
							final Label label = new Label( GameApp.getFont( 2 ), 0, 5 );
							label.setText( GameApp.getString( 73 ) + GameApp.getProfile( savedIndex ).getEmail() );
							label.setListener( this );
							addItem( label );
						} catch ( Exception e ) {
							GameApp.navigate( 103 );
						}

						btAction.setId( 20 );
						btAction.setText( GameApp.getString( 4 ), false );

						btBack.setId( 18 );

						// adiciona o item "sim" e coloca o menu "voltar"
						addItem( btAction );
						addItem( btBack );						
						
						refresh();						
					break;
					
					case 20:						
						try {
							// cria a conexão para realizar o envio dos dados
							final ByteArrayOutputStream bytes	= new ByteArrayOutputStream();
							final DataOutputStream dos	= new DataOutputStream( bytes );

							final CustomerRecord cr = GameApp.getProfile( savedIndex );

							GameApp.writeSaveData( dos, cr.getId() );

							dos.writeByte( 11 );
							dos.writeInt( cr.getId() );

							pending = Network.post( "https://service.example/customers/revalidate", bytes.toByteArray(), this, false );
							setWaiting( true );

						} catch ( Exception e ) {
						}
					break;					
					
					// para válidar a senha esquecida, pede para o servidor a senha
					case 22:
						try {
							// cria a conexão para realizar o envio dos dados
							final ByteArrayOutputStream bytes	= new ByteArrayOutputStream();
							final DataOutputStream dos	= new DataOutputStream( bytes );

							GameApp.writeSave( dos );

							dos.writeByte( 0 );
							dos.writeUTF( fields[ 0 ].getText() );

							dos.flush();

							pending = Network.post( "https://service.example/customers/remember_password", bytes.toByteArray(), this, false );
							setWaiting( true );

						} catch ( Exception e ) {
						}
					break;				

				}
			break;				
			
		}		
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected final void activateSelected() {
		if ( pending >= 0 )
			cancelRequest( true );
		else
			super.activateSelected();
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	

	private final void setWaiting( boolean waiting ) {
		// atualiza o componente mais externo, o qual contém todos os blocos do formulário
		refresh();

		// atualiza os campos e botões do formulário
		for ( byte i = 0; i < FIELDS_ARRAY_SIZE; ++i )
			fields[ i ].setEnabled( !waiting );

		btAction.setEnabled( !waiting );
		btBack.setEnabled( !waiting );
		cgGender.setEnabled( !waiting );
		chRemember.setEnabled( !waiting );

		// atualiza o texto de status
		if ( waiting ) {
			GameApp.getTitleBar().showStatus( GameApp.getString( 3 ) );
		} else {
			GameApp.getTitleBar().showStatus( GameApp.getString( 2 ) );
		}
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private final void resetForm() {
		btAction.setText( GameApp.getString( 5 ), false );
		btAction.setId( 11 );

		for ( byte i = 0; i < FIELDS_ARRAY_SIZE; ++i )
			fields[ i ].setEnabled( true );

		btBack.setText( GameApp.getString( 3 ), false );
		btBack.setId( 14 );

		GameApp.getDisplay().setCurrentItem( fields[ 0 ] );
		
		cgGender.setEnabled( true );
		chRemember.setEnabled( true );
		
		// remove os botões extras
		if ( !newCustomer ) {
			removeItem( btHelp );
			removeItem( btKeep );
			removeItem( btCancel );

			refresh();
		}		
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private final void updateHint() {
		if ( hint != null ) {
			final CustomerRecord cr = GameApp.getProfile( savedIndex );

			if ( cr.isBlocked() ) {
				hint.setText( GameApp.getString( 76 ) );
			} else if ( cr.isExpired() ) {
				hint.setText( GameApp.getString( 77 ) + DateUtil.formatDate( cr.getConfirmDeadline(), GameApp.getString( 9 ) ) );
			} else if ( !email.toLowerCase().equals( fields[ 4 ].getText().toLowerCase() ) ) {
				hint.setText( GameApp.getString( 79 ) );
			} else {
				hint.setText( GameApp.getString( 78 ) );
			}

			refresh();
		} // fim if ( hint != null )
	}	

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final void setSavedIndex( int index ) {
		savedIndex = ( byte ) index;
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////	

	public static final byte getSavedIndex() {
		return savedIndex;
	}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static final int getSavedCustomerId() {
		final CustomerRecord cr = GameApp.getProfile( savedIndex );
		return cr == null ? -1 : cr.getId();
	}
	
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
}
