package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contorno de 1 pixel numa cor; sem cor, é só uma margem invisível.
 */
public final class LineBorder extends Border {

	/** -1: sem contorno. */
	private final int color;

	public LineBorder() {
		this(-1, 0);
	}

	/** @param insets Margem igual nos quatro lados. */
	public LineBorder(int color, int insets) {
		this.color = color;
		setInsets(insets, insets, insets, insets);
	}

	public final Border copy() {
		final LineBorder border = new LineBorder(color, 0);
		border.copyInsets(this);
		return border;
	}

	protected final void paint(Graphics g) {
		if (color >= 0) {
			g.setColor(color);
			g.drawRect(position.x, position.y, size.x - 1, size.y - 1);
		}
	}
}
