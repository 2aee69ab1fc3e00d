package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Texto de várias linhas, quebrado na largura do rótulo. A marca <ALN_H> centraliza o resto do
 * parágrafo. Com auto-size, cada novo texto ajusta a altura à altura do texto.
 */
public final class WrappedLabel extends TextLabel {

	private static final String ALIGN_CENTER = "<ALN_H>";

	/** Linhas quebradas e, em paralelo, se cada uma é centralizada. */
	private Vector<char[]> lines;
	private Vector<Boolean> centered;
	private boolean autoSize;

	/** @param specialChars Não usado. */
	public WrappedLabel(BitmapFont font, String text, int width, Banner[] specialChars) {
		super(font, null, false);
		autoSize = true;
		layout(width, 0);
		setText(text);
	}

	public WrappedLabel(int fontId, String text, int width) {
		this(DateUtil.getFontById(fontId), text, width, null);
	}

	public WrappedLabel(int fontId, int textId, int width) {
		this(fontId, DateUtil.getString(textId), width);
	}

	public final void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public final void setText(String text, boolean resize) {
		super.setText(text, false);
		wrap();
		if (resize && autoSize) {
			super.layout(size.x, getTextHeight());
		}
	}

	public final void setFont(BitmapFont font) {
		super.setFont(font);
		wrap();
	}

	/** A altura muda sem nova quebra; a largura refaz as linhas. */
	public final void layout(int width, int height) {
		super.layout(width, height);
		wrap();
	}

	public final int getTextHeight() {
		return lines == null ? 0 : lines.size() * font.getHeight();
	}

	/** Quebra o texto em linhas da largura atual, por palavras. */
	private final void wrap() {
		if (text == null) {
			return;
		}
		if (lines == null) {
			lines = new Vector<char[]>();
			centered = new Vector<Boolean>();
		}
		lines.removeAllElements();
		centered.removeAllElements();
		if (text.length == 0) {
			return;
		}
		final String all = new String(text);
		int start = 0;
		while (start <= all.length()) {
			int end = all.indexOf('\n', start);
			if (end < 0) {
				end = all.length();
			}
			wrapParagraph(all.substring(start, end));
			start = end + 1;
		}
	}

	private final void wrapParagraph(String paragraph) {
		boolean center = false;
		final StringBuffer line = new StringBuffer();
		int i = 0;
		final int length = paragraph.length();
		while (i < length) {
			if (paragraph.startsWith(ALIGN_CENTER, i)) {
				if (line.length() > 0) {
					addLine(line, center);
				}
				center = true;
				i += ALIGN_CENTER.length();
				continue;
			}
			int j = i;
			while (j < length && paragraph.charAt(j) != ' ' && !paragraph.startsWith(ALIGN_CENTER, j)) {
				++j;
			}
			final String word = paragraph.substring(i, j);
			if (line.length() > 0 && size.x > 0 && font.getStringWidth(line.toString() + word) > size.x) {
				addLine(line, center);
			}
			line.append(word);
			while (j < length && paragraph.charAt(j) == ' ') {
				line.append(' ');
				++j;
			}
			i = j;
		}
		addLine(line, center);
	}

	/** Guarda a linha sem os espaços finais e esvazia o buffer. */
	private final void addLine(StringBuffer line, boolean center) {
		lines.addElement(line.toString().trim().toCharArray());
		centered.addElement(center ? Boolean.TRUE : Boolean.FALSE);
		line.setLength(0);
	}

	protected final void drawContent(Graphics g) {
		if (lines == null) {
			return;
		}
		int y = position.y;
		for (int i = 0; i < lines.size(); ++i) {
			final char[] line = lines.elementAt(i);
			final int x = centered.elementAt(i).booleanValue() ? position.x + (size.x - font.getCharsWidth(line) >> 1) : position.x;
			drawChars(g, line, x, y);
			y += font.getHeight();
		}
	}
}
