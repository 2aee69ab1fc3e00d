package unnamed;

/**
 * Efeito temporizado que termina sozinho.
 */
public interface Transition extends Updatable {

	boolean isFinished();
}
