package unnamed;

/**
 * Velocidade em unidades por segundo. Cada passo devolve a distância inteira percorrida e guarda
 * o resto para o próximo.
 */
public final class Ticker {

	private int speed;
	private int remainder;

	public Ticker() {
	}

	public Ticker(int speed) {
		this.speed = speed;
	}

	/** @return A distância (com sinal) percorrida em delta milissegundos. */
	public final int step(int delta) {
		final int distance = speed * delta + remainder;
		remainder = distance % 1000;
		return distance / 1000;
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final int getSpeed() {
		return speed;
	}
}
