package unnamed;

/** Particle emitter for the paper particle effect. */
public final class PaperParticleEmitter extends ParticleEmitter
{
    private final int startX;

    private final int endX;

    public PaperParticleEmitter(int rate, int clippedStartX, int clippedEndX, int maxCount)
    {
        super(rate, false, new AnimatedSprite("/particle_paper"), DeviceCaps.screenWidth, DeviceCaps.screenHeight,
                3, (short) maxCount);
        this.startX = clippedStartX;
        this.endX = clippedEndX;
    }

    public Point getStartPoint()
    {
        // Particles start at x 0, with y drawn from the range between startX and endX as the
        // fields stand.
        return new Point(0, MathUtil.random(endX - startX) + startX);
    }

    public Point getEndPoint()
    {
        return new Point(MathUtil.random(DeviceCaps.screenWidth), 0);
    }

    public int getCapacity2()
    {
        // Every new particle receives this value unchanged.
        return Integer.MAX_VALUE;
    }
}
