package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Texto de uma linha alinhado dentro do próprio retângulo, com deslocamento horizontal e, no modo
 * 2, rolagem contínua (letreiro) quando não cabe.
 */
public class MessageMenu extends TextLabel implements Updatable {

	/** Velocidade do letreiro, em pixels por segundo. */
	private static final int SCROLL_SPEED = 40;

	private byte horizontalAlign;
	private byte verticalAlign;
	private int textOffset;
	/** 1: parado; 2: letreiro. */
	private byte scrollMode = 1;
	private final Ticker ticker = new Ticker(-SCROLL_SPEED);

	public MessageMenu(int fontId, String text) {
		super(fontId, text);
	}

	public MessageMenu(BitmapFont font, String text) {
		super(font, text);
	}

	/** @param align Graphics.LEFT, HCENTER ou RIGHT. */
	public final void setHorizontalAlign(byte align) {
		horizontalAlign = align;
	}

	/** @param align Graphics.TOP, VCENTER ou BOTTOM. */
	public final void setVerticalAlign(byte align) {
		verticalAlign = align;
	}

	public final void setTextOffset(int offset) {
		textOffset = offset;
	}

	public final void setScrollMode(byte mode) {
		scrollMode = mode;
	}

	/** No letreiro, o texto que sai pela esquerda volta pela direita. */
	public void update(int delta) {
		if (scrollMode == 2) {
			final int textWidth = font.getCharsWidth(text);
			if (textWidth > size.x) {
				textOffset += ticker.step(delta);
				if (textOffset + textWidth < 0) {
					textOffset = size.x;
				}
			}
		}
	}

	protected void drawContent(Graphics g) {
		int x = position.x + textOffset;
		int y = position.y;
		if ((horizontalAlign & Graphics.HCENTER) != 0) {
			x += size.x - font.getCharsWidth(text) >> 1;
		} else if ((horizontalAlign & Graphics.RIGHT) != 0) {
			x += size.x - font.getCharsWidth(text);
		}
		if ((verticalAlign & Graphics.VCENTER) != 0) {
			y += size.y - font.getHeight() >> 1;
		} else if ((verticalAlign & Graphics.BOTTOM) != 0) {
			y += size.y - font.getHeight();
		}
		drawChars(g, text, x, y);
	}
}
