package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Uma fonte em imagem: os caracteres ficam lado a lado numa única faixa da
 * imagem, cada um com sua própria largura.
 *
 */
public class BitmapFont {
	/**
	 * Glyphs sit side by side in one horizontal strip. offsets holds each glyph's x inside the
	 * strip.
	 */
	protected final Image image;
	/**
	 * Indexed by character code. Codes at or above 0x100 have no entry and count as width 0.
	 */
	protected final byte[] widths = new byte[256];
	protected final short[] offsets = new short[256];
	protected byte spacing;

	protected BitmapFont(Image image) {
		this.image = image;
	}

	/** Abre o arquivo de imagem de uma fonte (name.png), com seus dados (name.bin).
	 * @param name Nome do arquivo, sem a extensão (.png ou .bin). */
	public static final BitmapFont loadFont(String name) {
		String fontFilePath = new StringBuffer().append(name).append(".png").toString();
		String dataFilePath = new StringBuffer().append(name).append(".bin").toString();
		return loadFontFiles(fontFilePath, dataFilePath);
	}

	/** Carrega uma fonte por seus arquivos: Imagem(.png) e dados(.bin). */
	public static final BitmapFont loadFontFiles(String fontFilePath, String dataFilePath) {
		// tenta carregar a imagem da fonte
		Image image = ImageLoader.load(fontFilePath);
		return loadFontData(image, dataFilePath);
	}

	/** Carrega uma fonte por sua imagem, passando o arquivo de dados.
	 * @param image Imagem da fonte.
	 * @param dataFilePath Caminho do arquivo de dados.
	 * @return A fonte carregada.
	 */
	public static final BitmapFont loadFontData(Image image, String dataFilePath) {
		BitmapFont font;
		DataInputStream stream = null;
		try {
			font = new BitmapFont(image);
			// getResourceAsStream returns null for a missing file, so a missing .bin shows up as
			// an exception on the first read.
			InputStream is = font.getClass().getResourceAsStream(dataFilePath);
			stream = new DataInputStream(is);

			// o bin é formado pela qtd de elementos, depois a largura de cada um
			// e então cada um dos n caracteres
			final short numChars = (short) stream.readUnsignedByte();
			final byte[] widths = new byte[numChars];
			for (int i = 0; i < numChars; ++i) {
				widths[i] = (byte) stream.readUnsignedByte();
			}
			final char[] symbols = new char[numChars];
			for (int i = 0; i < numChars; ++i){
				symbols[i] = (char) stream.readUnsignedByte();
				font.widths[symbols[i]] = widths[i];
			}
			// configura buffer de offsets
			font.buildOffsets(symbols);
			DateUtil.trim();
			return font;
		} catch (Exception e) {
			// relança a exceção sem declará-la
			throw rethrowUnchecked(e);
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The cast is unchecked under erasure, so a checked exception leaves undeclared. It never
	 * returns; the return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/** Os offsets correspondem aos endereços, caracter a caracter,
	 * à frente. */
	protected final void buildOffsets(final char[] symbols) {
		short offset = 0;
		for (int i = 0; i < symbols.length; ++i) {
			offsets[symbols[i]] = offset;
			offset += widths[symbols[i]];
		}
	}

	/** @return Largura da string, considerando-se as larguras dos caracteres. */
	public final int getStringWidth(String s) {
		return getCharsWidth(s.toCharArray());
	}

	/** @return Largura do vetor de caracteres. */
	public int getCharsWidth(char[] chars) {
		int width = 0;
		for (int i = 0; i < chars.length; ++i) {
			width += getCharWidth(chars[i]);
		}
		// Each character adds trailing spacing, and the last one is removed. Example: widths 5 and
		// 3 with spacing 1 give 6+4-1 = 9. Empty or unknown text gives 0.
		return width > 0 ? width - spacing : 0;
	}

	/** @return A largura de apenas um caractere. */
	public int getCharWidth(char ch) {
		// Unknown characters add neither width nor spacing.
		return (ch < 0x100 && widths[ch] > 0) ? widths[ch] + spacing : 0;
	}

	/** @return Altura global. */
	public final int getHeight() {
		return image.getHeight();
	}

	public final void setSpacing(int spacing) {
		this.spacing = (byte) spacing;
	}

	public final byte getSpacing() {
		return this.spacing;
	}

	/** @return O endereço do caractere solicitado. */
	public final short getCharOffset(char ch) {
		return (ch < 0x100) ? offsets[ch] : 0;
	}

    /**
     * Groups: 0 space, 1 accented lowercase, 2 accented uppercase, 3 others, 4 plain letters and
     * Ç/ç, 5 digits.
     */
    public static final byte getCharGroup(char c) {
		switch (c) {
			case 199 : // Ç
			case 231 : // ç
				return 4;

			case 193 : // Á
			case 201 : // É
			case 205 : // Í
			case 211 : // Ó
			case 218 : // Ú
			case 192 : // À
			case 200 : // È
			case 220 : // Ü
			case 194 : // Â
			case 202 : // Ê
			case 212 : // Ô
			case 195 : // Ã
			case 213 : // Õ
			case 209 : // Ñ
			case 196 : // Ä
			case 203 : // Ë
			case 214 : // Ö
				return 2;

			case 225 : // á
			case 233 : // é
			case 237 : // í
			case 243 : // ó
			case 250 : // ú
			case 224 : // à
			case 232 : // è
			case 226 : // â
			case 234 : // ê
			case 244 : // ô
			case 227 : // ã
			case 245 : // õ
			case 241 : // ñ
			case 228 : // ä
			case 235 : // ë
			case 246 : // ö
			case 252 : // ü
				return 1;

			case 32 : // espaço
				return 0;

    		default:
    			if (c >= 48 && c <= 57) { // 0 à 9
   					return 5;
				} else if ((c >= 65 && c <= 90) || (c >= 97 && c <= 122)) { // a à z, A à Z
   					return 4;
				} else {
    				return 3;
    			}
    	} // fim switch (c)
	}
	
	/** @return Todos os caracteres de um grupo. */
	public final char[] getCharsOfGroup(byte group) {
		final char[] buffer = new char[256];
		short count = 0;
		for (char i = 0; i < 256; ++i) {
			// Group 0 selects every character the font has, not only space.
			if (widths[i] > 0 && (group == 0 || getCharGroup(i) == group)) {
				buffer[count++] = i;
			}
		}
		final char[] chars = new char[count];
		for (short i = 0; i < chars.length; ++i) {
			chars[i] = buffer[i];
		}
		return chars;
	}
}
