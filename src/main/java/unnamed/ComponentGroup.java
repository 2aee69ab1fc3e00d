package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fixed-capacity ordered list of children. Array order is draw order, so later children draw on
 * top.
 */
public class ComponentGroup extends Banner {

	/** Capacidade máxima de conteúdo dessa caixa. */
	protected final Banner[] children;

	/** Qtd de sprites atualmente no conteúdo. */
	protected short count;

	public ComponentGroup(int capacity) {
		children = new Banner[capacity];
	}

	/**
	 * Adiciona ao fim.
	 * @param sprite
	 * @return O index do item adicionado, caso simples; -1 caso não seja possível.
	 */
	public short add(Banner sprite) {
		if (count < children.length) {
			children[count] = sprite;
			// Returns the slot used, then grows count. Returns -1 when full and leaves the child
			// out.
			return count++;
		}
		return -1;
	}

	/**
	 * Insere numa posição específica.
	 * @param sprite
	 * @param index
	 * @return O index da adição (após problemas de limites).
	 */
	public final short insert(Banner sprite, int index) {
		final short added = add(sprite);
		// Clamps an index past the end to the appended slot. Example: count 3, insert at 1 gives
		// added=3, then move(3, 1). If add failed, newIndex is -1 and nothing moves.
		final short newIndex = (short) Math.min(added, index);
		if (newIndex >= 0 && newIndex != added) {
			move(added, newIndex);
		}
		return newIndex;
	}

	public Banner remove(Banner sprite) {
		for (short i = 0; i < count; ++i) {
			if (children[i] == sprite) {
				return removeAt(i);
			}
		}
		return null;
	}

	public Banner removeAt(int index) {
		Banner ret = children[index];
		if (ret != null) {
			// Shifts up to capacity rather than count. Slots past count are null, so shifting them
			// is harmless. An empty slot returns null and count is unchanged.
			final int last = children.length - 1;
			for (int i = index; i < last; ++i) {
				children[i] = children[i + 1];
			}
			--count;
			children[last] = null;
		}
		return ret;
	}

	public void removeAll() {
		while (size() > 0) {
			removeAt(0);
		}
	}

	/** @param index De onde o item será retirado.
	 *  @param newIndex Para onde o item será copiado. */
	public boolean move(int index, int newIndex) {
		// No bounds check: both indices must be valid array slots.
		final Banner spriteMoving = children[index];
		if (index < newIndex) {
			// desloca os componentes à frente, para "fechar" a falha
			for (int i = index; i < newIndex; ++i) {
				children[i] = children[i + 1];
			}
		} else {
			// desloca os componentes atrás, para "fechar" a falha
			for (int i = index; i > newIndex; --i) {
				children[i] = children[i - 1];
			}
		}
		// coloca o componente movido no destino
		children[newIndex] = spriteMoving;
		return true;
	}

	public Banner get(int index) {
		return children[index];
	}

	protected void drawContent(Graphics g) {
		for (int i = 0; i < count; ++i) {
			children[i].draw(g);
		}
	}

	public int getCapacity() {
		return children.length;
	}

	public short size() {
		return count;
	}

	public boolean setTransform(int transform) {
		super.setTransform(transform);
		// Bit 2 (Sprite.TRANS_MIRROR) flips children about bounds.x, and bit 1
		// (Sprite.TRANS_MIRROR_ROT180) about bounds.y.
		if ((transform & 2) != 0) {
			for (int i = 0; i < count; ++i) {
				final Banner s = children[i];
				final int previousX = s.getX();
				s.setTransform(transform);
				s.setPosition(size.x - previousX, s.getY());
			}
		}
		if ((transform & 1) != 0) {
			for (int i = 0; i < count; ++i) {
				final Banner s = children[i];
				final int previousY = s.getY();
				s.setTransform(transform);
				s.setPosition(s.getX(), size.y - previousY);
			}
		}
		return true;
	}

	public boolean setOrientation(final int ori) {
		super.setOrientation(ori);
		Banner s;
		// Cases 4 and 16 swap each child's axes, case 8 reflects both. Other values only reach
		// super.
		switch (ori) {
			case 4 : {
				for (int i = 0; i < count; ++i) {
					s = children[i];
					final Point delta = new Point(s.getPivot());
					s.setOrientation(ori);
					s.setPosition(size.y - delta.y + (size.x - size.y), delta.x);
				}
				break;
			}
			case 16 : {
				for (int i = 0; i < count; ++i) {
					s = children[i];
					final Point delta = new Point(s.getPivot());
					s.setOrientation(ori);
					s.setPosition(delta.y, size.x - delta.x + (size.y - size.x));
				}
				break;
			}
			case 8 : {
				for (int i = 0; i < count; ++i) {
					s = children[i];
					final int px = s.getX();
					final int py = s.getY();
					s.setOrientation(ori);
					s.setPosition(size.x - px, size.y - py);
				}
				break;
			}
		}
		return true;
	}
}
