package unnamed;

/**
 * Borda de um componente: desenhada atrás do conteúdo, no retângulo do componente aumentado
 * pelas margens.
 */
public abstract class Border extends Banner {

	protected int top, left, bottom, right;

	public final void setInsets(int top, int left, int bottom, int right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	/** Posiciona e dimensiona a borda em volta de um componente do tamanho dado. */
	public final void surround(int width, int height) {
		setPosition(-left, -top);
		setSize(width + left + right, height + top + bottom);
	}

	/** @return Uma nova borda com as mesmas definições. */
	public abstract Border copy();

	protected final void copyInsets(Border other) {
		setInsets(other.top, other.left, other.bottom, other.right);
	}
}
