package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Uma partícula de ParticleEmitter: posição e velocidade em ponto fixo 16.16 (pixels e pixels por
 * segundo), e o tempo de vida restante.
 */
final class Ball {

	private final ParticleEmitter owner;
	private int x, y;
	private int speedX, speedY;
	private int life;

	Ball(ParticleEmitter owner, Object unused) {
		this.owner = owner;
	}

	/**
	 * @param origin Ponto de partida, em pixels.
	 * @param speed Velocidade em ponto fixo.
	 * @param life Tempo de vida em segundos, em ponto fixo.
	 */
	static void resetFrom(Ball ball, Point origin, Point speed, int life) {
		ball.x = origin.x << 16;
		ball.y = origin.y << 16;
		ball.speedX = speed.x;
		ball.speedY = speed.y;
		ball.life = life;
	}

	/** @return A partícula ainda vive e está dentro da área do emissor? */
	static boolean isVisible(Ball ball) {
		final int px = ball.x >> 16;
		final int py = ball.y >> 16;
		return ball.life > 0 && px >= 0 && py >= 0 && px < ball.owner.getWidth() && py < ball.owner.getHeight();
	}

	static void copyStateFrom(Ball ball, Ball other) {
		ball.x = other.x;
		ball.y = other.y;
		ball.speedX = other.speedX;
		ball.speedY = other.speedY;
		ball.life = other.life;
	}

	/** @param dt Tempo decorrido em segundos, em ponto fixo. */
	void advance(int dt) {
		x += (int) ((long) speedX * dt >> 16);
		y += (int) ((long) speedY * dt >> 16);
		life -= dt;
	}

	/** Desenha o sprite do emissor na posição da partícula, relativa à origem do emissor. */
	void draw(Graphics g) {
		final AnimatedSprite sprite = ParticleEmitter.getImageSource(owner);
		sprite.setPosition(x >> 16, y >> 16);
		sprite.draw(g);
	}
}
