package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Faixa preta sólida (tarja de cinema).
 */
public final class BarBackground extends Banner {

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(position.x, position.y, size.x, size.y);
	}
}
