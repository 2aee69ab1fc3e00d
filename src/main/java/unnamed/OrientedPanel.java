package unnamed;

/**
 * Base das barras de rolagem: um trilho e um cursor, na vertical (0) ou na horizontal (1).
 */
public abstract class OrientedPanel extends Panel {

	protected TileFill track;
	protected TileFill thumb;
	/** 0: vertical; 1: horizontal. */
	protected final byte orientation;

	public OrientedPanel(int capacity, byte orientation) {
		super(capacity);
		this.orientation = orientation;
	}

	/**
	 * @param current Quanto do conteúdo está visível.
	 * @param offset Início da parte visível.
	 * @param total Tamanho total do conteúdo.
	 */
	public abstract void resizeBar(int current, int offset, int total);
}
