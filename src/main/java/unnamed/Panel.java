package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contêiner da área online: desenhos livres (add) e itens dispostos pelo layout e focáveis
 * (addItem), com borda opcional e tamanho de conteúdo para rolagem. A capacidade conta os dois.
 */
public class Panel extends SpriteGroup {

	/** Itens dispostos pelo layout, na ordem em que foram adicionados; também são filhos. */
	protected final Banner[] items;
	protected short itemCount;
	protected LayoutBase layout;
	protected Border border;
	protected Listener listener;
	protected boolean scrollable;
	protected boolean focusable = true;
	/** Tamanho ocupado pelo conteúdo, que pode passar do tamanho do painel quando há rolagem. */
	protected final Point contentSize = new Point();
	/** Tamanho preferido quando não há layout; (0, 0) usa a extensão dos filhos. */
	protected final Point preferredSize = new Point();

	public Panel(int capacity) {
		this(capacity, null);
	}

	public Panel(int capacity, LayoutBase layout) {
		super(capacity);
		items = new Banner[capacity];
		this.layout = layout;
	}

	/** Adiciona um item disposto pelo layout. */
	public void addItem(Banner item) {
		if (add(item) >= 0) {
			items[itemCount++] = item;
		}
	}

	/** Adiciona um item com a restrição do layout (por exemplo "CENTER" num BorderLayout). */
	public final void add(Banner item, String constraint) {
		addItem(item);
		if (layout != null) {
			layout.addConstraint(item, constraint);
		}
	}

	public final short getItemCount() {
		return itemCount;
	}

	public final Button getItem(int index) {
		return (Button) items[index];
	}

	public Banner removeAt(int index) {
		final Banner child = super.removeAt(index);
		for (int i = 0; i < itemCount; ++i) {
			if (items[i] == child) {
				System.arraycopy(items, i + 1, items, i, itemCount - i - 1);
				items[--itemCount] = null;
				break;
			}
		}
		return child;
	}

	public final void removeItem(Banner item) {
		remove(item);
	}

	/** @param refresh Refaz o layout em seguida? */
	public final void removeItem(int index, boolean refresh) {
		remove(items[index]);
		if (refresh) {
			refresh();
		}
	}

	public LayoutBase getLayout() {
		return layout;
	}

	public void setLayout(LayoutBase layout) {
		this.layout = layout;
		refresh();
	}

	public final void setBorder(Border border) {
		this.border = border;
		if (border != null) {
			border.surround(size.x, size.y);
		}
	}

	public final Border getBorder() {
		return border;
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	public final void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public final boolean isScrollable() {
		return scrollable;
	}

	public final void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean isFocusable() {
		return focusable;
	}

	/** Sem layout, é a extensão atual dos filhos. */
	public final Point getContentSize() {
		if (layout == null) {
			contentSize.setXY(0, 0);
			for (int i = 0; i < count; ++i) {
				final Banner c = children[i];
				contentSize.setXY(Math.max(contentSize.x, c.getX() + c.getWidth()), Math.max(contentSize.y, c.getY() + c.getHeight()));
			}
		}
		return contentSize;
	}

	public final void setContentSize(Point size) {
		contentSize.setPoint(size);
	}

	public Point getPreferredSize(Point maxSize) {
		if (layout != null) {
			return layout.getPreferredSize(this, maxSize);
		}
		if (preferredSize.x != 0 || preferredSize.y != 0) {
			return new Point(preferredSize);
		}
		return new Point(getContentSize());
	}

	public void layout(int width, int height) {
		super.layout(width, height);
		if (border != null) {
			border.surround(width, height);
		}
		refresh();
	}

	/** Refaz o layout dos itens no tamanho atual. Sem layout, os itens ficam onde foram postos. */
	public void refresh() {
		if (layout != null) {
			layout.layout(this, size.x, size.y);
		}
	}

	/** Libera os painéis internos (ouvintes registrados fora, por exemplo). */
	public void dispose() {
		for (int i = 0; i < count; ++i) {
			if (children[i] instanceof Panel) {
				((Panel) children[i]).dispose();
			}
		}
	}

	/** A borda é desenhada atrás dos filhos. */
	protected void paint(Graphics g) {
		if (border != null) {
			border.draw(g);
		}
		super.paint(g);
	}
}
