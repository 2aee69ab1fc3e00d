package unnamed;

/**
 * Algo que avança com o tempo.
 */
public interface Updatable {

	/** @param delta Tempo decorrido em milissegundos. */
	void update(int delta);
}
