package unnamed;

/**
 * Um conteúdo com um ícone à esquerda, ambos centralizados na vertical; o conteúdo ocupa a
 * largura que sobra.
 */
public final class IconFrame extends Panel {

	private final Banner content;
	private Banner icon;

	public IconFrame(Banner content) {
		super(2);
		this.content = content;
		add(content);
	}

	public final void setIcon(Banner icon) {
		if (this.icon != null) {
			remove(this.icon);
		}
		this.icon = icon;
		add(icon);
		layout(size.x, size.y);
	}

	/** O ícone e o conteúdo lado a lado, na altura do maior. */
	public final Point getPreferredSize(Point maxSize) {
		return icon == null ? new Point(content.getSize()) : new Point(icon.getWidth() + content.getWidth(), Math.max(icon.getHeight(), content.getHeight()));
	}

	public final void layout(int width, int height) {
		super.layout(width, height);
		final int iconWidth = icon == null ? 0 : icon.getWidth();
		if (icon != null) {
			icon.setPosition(0, height - icon.getHeight() >> 1);
		}
		content.setSize(width - iconWidth, content.getHeight());
		content.setPosition(iconWidth, height - content.getHeight() >> 1);
	}
}
