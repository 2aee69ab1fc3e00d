package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Uma string, escrita com uma fonte, numa imagem.
 *
 */
public class TextLabel extends Banner {

	protected BitmapFont font;
	protected char[] text;

	/** Cria uma label sem texto. */
	public TextLabel(int fontId) {
		this(fontId, null);
	}

	public TextLabel(int fontId, String text) {
		this(DateUtil.getFontById(fontId), text);
	}

	public TextLabel(BitmapFont font, String text) {
		this(font, text, true);
	}

	/**
	 * resize is passed on to setText.
	 */
	protected TextLabel(BitmapFont font, String text, boolean resize) {
		setFont(font);
		setText(text, resize);
	}

	public final void setText(String text) {
		setText(text, true);
	}

	/**
	 * @param resize Recalcula o tamanho?
	 */
	public void setText(String text, boolean resize) {
		// Null is treated as empty text, which gives width 0.
		if (text == null) {
			text = "";
		}
		this.text = text.toCharArray();
		if (resize) {
			// Size follows font metrics. setFont alone does not resize; setText does.
			setSize(font.getStringWidth(text), font.getHeight());
		}
	}

	/** @return Uma string, cópia do texto interno desta Label. */
	public String getText() {
		return new String(text);
	}

	public BitmapFont getFont() {
		return this.font;
	}

	public final void setFontIndex(int fontId) {
		setFont(DateUtil.getFontById(fontId));
	}

	public void setFont(BitmapFont font) {
		if (font == null) {
			throw new NullPointerException();
		}
		this.font = font;
	}

	protected void drawContent(Graphics g) {
		drawChars(g, text, position.x, position.y);
	}

	public final void drawString(Graphics g, String text, int x, int y) {
		drawChars(g, text.toCharArray(), x, y);
	}

	public void drawChars(Graphics g, char[] ch, int x, int y) {
		// Verifica o limite da área para não desenhar caracteres que estejam
		// fora da clip.
		final int left = getClip().x;
		final int right = left + getClip().width;

		final int length = ch.length;
		int charWidth;
		char c;
		// Stops once x reaches the clip's right edge, and skips glyphs ending before its left
		// edge.
		for (int i = 0; i < length && x < right; ++i) {
			c = ch[i];
			// The bare glyph width sizes the clip, while x advances by getCharWidth, which
			// includes spacing.
			charWidth = c < 0x100 ? font.widths[c] : 0;
			if (charWidth > 0 && x + charWidth >= left) {
				beginClip(g);
				// a imagem da fonte normalmente fica grande, com estouros; para limitar, progride o clip
				g.clipRect(x, y, charWidth, font.getHeight());
				g.drawImage(font.image, x - font.getCharOffset(c), y, 0);
				endClip(g);
			}
			x += font.getCharWidth(c);
		}
	}

	/** Desenha apenas um caractere. Com controle de clip. */
	public void drawChar(Graphics g, char c, int x, int y) {
		// Verifica o limite da área para não desenhar caracteres que estejam
		// fora da clip.
		final int left = getClip().x;
		final int right = left + getClip().width;

		int charWidth = font.getCharWidth(c);
		if (charWidth > 0 && x < right && x + charWidth >= left) {
			beginClip(g);
			// a imagem da fonte normalmente fica grande, com estouros; para limitar, progride o clip
			g.clipRect(x, y, font.widths[c], font.getHeight());
			g.drawImage(font.image, x - font.getCharOffset(c), y, 0);
			endClip(g);
		}
	}
}
