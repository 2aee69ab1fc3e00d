package unnamed;

/** Particle emitter for the paper particle effect. */
public final class PaperParticleEmitter extends ParticleEmitter
{
    private final int minSpeedY;

    private final int maxSpeedY;

    public PaperParticleEmitter(int rate, int minSpeedY, int maxSpeedY, int maxCount)
    {
        super(rate, false, new AnimatedSprite("/particle_paper"), DeviceCaps.screenWidth, DeviceCaps.screenHeight,
                3, (short) maxCount);
        this.minSpeedY = minSpeedY;
        this.maxSpeedY = maxSpeedY;
    }

    public Point getSpeed()
    {
        // Straight down, at a speed drawn between minSpeedY and maxSpeedY.
        return new Point(0, MathUtil.random(maxSpeedY - minSpeedY) + minSpeedY);
    }

    public Point getOrigin()
    {
        return new Point(MathUtil.random(DeviceCaps.screenWidth), 0);
    }

    public int getLife()
    {
        // Every new particle receives this value unchanged.
        return Integer.MAX_VALUE;
    }
}
