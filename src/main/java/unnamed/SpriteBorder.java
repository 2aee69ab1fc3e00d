package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Borda preenchida por um desenho (um padrão ou uma cor), esticado sobre toda a área da borda.
 */
public final class SpriteBorder extends Border {

	private final Banner fill;

	public SpriteBorder(Banner fill) {
		this.fill = fill;
	}

	public final Border copy() {
		final SpriteBorder border = new SpriteBorder(fill);
		border.copyInsets(this);
		return border;
	}

	public final void layout(int width, int height) {
		super.layout(width, height);
		fill.setSize(width, height);
	}

	protected final void paint(Graphics g) {
		fill.draw(g);
	}
}
