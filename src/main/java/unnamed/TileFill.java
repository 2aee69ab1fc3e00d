package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Padrão que preenche o próprio retângulo: repete um desenho (tile) a partir da origem ou, sem
 * desenho, pinta uma cor sólida.
 */
public class TileFill extends Banner implements Updatable {

	/** O desenho repetido; null pinta a cor. */
	protected Banner tile;
	protected int color;

	public TileFill(int color) {
		this.color = color;
	}

	/** Toma o tamanho do desenho; quem a estica define depois o tamanho que quer. */
	public TileFill(Banner tile) {
		this.tile = tile;
		if (tile != null) {
			size.setPoint(tile.getSize());
		}
	}

	public final Banner getImage() {
		return tile;
	}

	public final void setContent(Banner tile) {
		this.tile = tile;
	}

	public final int getColor() {
		return color;
	}

	public final void setColor(int color) {
		this.color = color;
	}

	public void update(int delta) {
		if (tile instanceof Updatable) {
			((Updatable) tile).update(delta);
		}
	}

	protected void paint(Graphics g) {
		if (tile == null) {
			g.setColor(color);
			g.fillRect(position.x, position.y, size.x, size.y);
		} else {
			final Point tileSize = tile.getSize();
			if (tileSize.x > 0 && tileSize.y > 0) {
				// Só as peças que tocam o corte atual são desenhadas.
				final Rect clip = clipRects[clipIndex];
				final int startX = Math.max(0, clip.x - position.x) / tileSize.x * tileSize.x;
				final int startY = Math.max(0, clip.y - position.y) / tileSize.y * tileSize.y;
				final int endX = Math.min(size.x, clip.x + clip.width - position.x);
				final int endY = Math.min(size.y, clip.y + clip.height - position.y);
				for (int y = startY; y < endY; y += tileSize.y) {
					for (int x = startX; x < endX; x += tileSize.x) {
						tile.placeAt(x, y);
						tile.draw(g);
					}
				}
			}
		}
	}
}
