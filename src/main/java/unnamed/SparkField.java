package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Chafariz de faíscas: lança faíscas para cima a partir do centro da base da área, num leque de
 * ângulos, com gravidade e tempo de vida. Posições e velocidades em ponto fixo 16.16.
 */
public final class SparkField extends Banner implements Updatable {

	private final Point origin;
	private final int minAngle, maxAngle;
	private final int speed, speedVariation;
	private final int life, lifeVariation;
	private final int gravity;
	private final int interval;
	/** x, y, velocidade x, velocidade y e vida restante (ms) de cada faísca. */
	private final int[] x, y, speedX, speedY, remaining;
	private int count;
	private int spawnTimer;
	private boolean running;

	/**
	 * @param origin Deslocamento do ponto de lançamento em relação ao centro da base.
	 * @param maxCount Máximo de faíscas ao mesmo tempo.
	 * @param minAngle, maxAngle Leque de lançamento, em graus (90 é para cima).
	 * @param speed, speedVariation Velocidade inicial e sua variação, em pixels por segundo (16.16).
	 * @param rate Faíscas lançadas por segundo.
	 * @param life, lifeVariation Tempo de vida e sua variação, em milissegundos.
	 * @param gravity Aceleração para baixo, em pixels por segundo ao quadrado.
	 */
	public SparkField(Point origin, int maxCount, int minAngle, int maxAngle, int speed, int speedVariation, int rate,
			int life, int lifeVariation, int gravity) {
		this.origin = origin;
		this.minAngle = minAngle;
		this.maxAngle = maxAngle;
		this.speed = speed;
		this.speedVariation = speedVariation;
		this.interval = 1000 / rate;
		this.life = life;
		this.lifeVariation = lifeVariation;
		this.gravity = gravity << 16;
		x = new int[maxCount];
		y = new int[maxCount];
		speedX = new int[maxCount];
		speedY = new int[maxCount];
		remaining = new int[maxCount];
	}

	/** A área das faíscas (uma coluna). */
	public final void setSpan(int width, int height) {
		setSize(width, height);
	}

	public final void pause() {
		running = false;
	}

	public final void resume() {
		running = true;
	}

	/** Apaga todas as faíscas. */
	public final void stop() {
		count = 0;
	}

	public final void update(int delta) {
		if (running) {
			spawnTimer += delta;
			for (; spawnTimer >= interval; spawnTimer -= interval) {
				spawn();
			}
		}
		for (int i = 0; i < count;) {
			remaining[i] -= delta;
			if (remaining[i] <= 0) {
				// A última faísca ocupa o lugar da que acabou.
				--count;
				x[i] = x[count];
				y[i] = y[count];
				speedX[i] = speedX[count];
				speedY[i] = speedY[count];
				remaining[i] = remaining[count];
			} else {
				x[i] += speedX[i] / 1000 * delta;
				y[i] += speedY[i] / 1000 * delta;
				speedY[i] += gravity / 1000 * delta;
				++i;
			}
		}
	}

	private final void spawn() {
		if (count < x.length) {
			final int s = speed - speedVariation + MathUtil.random(2 * speedVariation + 1);
			final int angle = minAngle + MathUtil.random(maxAngle - minAngle + 1);
			// Aproximação de ângulo pequeno em torno da vertical: 1 rad ~ 57 graus.
			speedX[count] = s / 57 * (90 - angle);
			speedY[count] = -s;
			x[count] = (size.x >> 1) + origin.x << 16;
			y[count] = size.y + origin.y << 16;
			remaining[count] = life - lifeVariation + MathUtil.random(2 * lifeVariation + 1);
			++count;
		}
	}

	/** Faíscas novas são brancas, depois amarelas e, no fim da vida, laranja. */
	protected final void paint(Graphics g) {
		for (int i = 0; i < count; ++i) {
			g.setColor(remaining[i] > life * 2 / 3 ? 0xFFFFFF : remaining[i] > life / 3 ? 0xFFE040 : 0xFF8000);
			g.fillRect(position.x + (x[i] >> 16), position.y + (y[i] >> 16), 2, 2);
		}
	}
}
