package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Uma sprite sempre submete um frame apenas: a imagem inteira.
 *
 */
public class ImageSprite extends Banner {

	protected final Image image;
	protected final short width, height;
	protected final Sprite sprite;

	/** Cria sprite com imagem, simples. */
	public ImageSprite(Image image) {
		this.image = image;
		// With sprites disabled, sprite stays null and drawing goes straight through Graphics.
		this.sprite = spritesEnabled ? new Sprite(image) : null;
		// Sizes are kept as short, so dimensions above 32767 would wrap.
		width = (short) image.getWidth();
		height = (short) image.getHeight();
		setSize(width, height);
	}

	/** Cria sprite a partir do path de um arquivo. */
	public ImageSprite(String filePath) {
		this(ImageLoader.load(filePath));
		DateUtil.trim();
	}

	/** Copia a imagem da outra sprite (não a cria/duplica). */
	public ImageSprite(ImageSprite sprite) {
		this(sprite.image);
	}

	protected void drawContent(Graphics g) {
		if (spritesEnabled) {
			sprite.setTransform(transform);
			sprite.setPosition(position.x, position.y);
			sprite.paint(g);
		} else {
			// Mode 0 draws the image untransformed. Any other mode applies transform across the
			// whole image.
			if (orientation == 0) {
				g.drawImage(image, position.x, position.y, 0);
			} else {
				g.drawRegion(image, 0, 0, this.width, this.height, transform, position.x, position.y, 0);
			}
		}
	}

	public void setReferencePixel(int x, int y) {
		super.setReferencePixel(x, y);
		if (spritesEnabled) {
			// Mirrored into the Sprite so transforms pivot on the same point in both paths.
			sprite.defineReferencePixel(x, y);
		}
	}
}
