package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Spawns and animates particles that start at an origin and move at a speed, drawn from a
 * sprite source given at construction.
 */
public abstract class ParticleEmitter extends SpriteGroup
{
    private final AnimatedSprite imageSource;

    private short activeCount;

    private final short maxCount;

    private final short particleType;

    private final Ball[] particles;

    private boolean running;

    private final boolean loop;

    private int spawnTimer;

    private int spawnInterval;

    /** Sets how many particles are spawned per second. */
    public final void setRate(int particlesPerSecond)
    {
        // A rate of 4 gives 250 ms between spawns; a rate of 0 falls back to one per second.
        if (particlesPerSecond != 0)
        {
            spawnInterval = 1000 / particlesPerSecond;
        }
        else
        {
            spawnInterval = 1000;
        }
    }

    /**
     * Creates a new particle emitter.
     * 
     * @param rate the emitter rate in particles per second
     * @param count the size of the particle pool
     * @param loop flag read by the particles
     * @param imageSource a Sprite to be used as an animated source image
     * @param width the width of effect box
     * @param height the height of effect box
     * @param particleType the particle type read by the particles
     */
    public ParticleEmitter(int rate, boolean loop, AnimatedSprite imageSource, int width,
            int height, int particleType, short count)
    {
        super(1);
        layout(width, height);
        this.maxCount = count;
        particles = new Ball[maxCount];
        this.particleType = (short) particleType;
        setRate(rate);
        running = true;
        this.imageSource = imageSource;
        for (short s = 0; s < maxCount; s++)
        {
            // The pool is filled once, so spawning never allocates.
            particles[s] = new Ball(this, null);
        }
        this.loop = loop;
    }

    /** Returns the speed handed to new particles. */
    public abstract Point getSpeed();

    /** Returns the origin handed to new particles. */
    public abstract Point getOrigin();

    /** Returns the life handed to each new particle. */
    public abstract int getLife();

    /** Starts a new particle if there is room in the pool. */
    public final void spawnParticle()
    {
        // At most maxCount particles are active at once.
        if (activeCount < maxCount)
        {
            Ball.resetFrom(particles[activeCount++], getOrigin(), getSpeed(), getLife());
        }
    }

    public void paint(Graphics g)
    {
        if (visible)
        {
            if (clipped)
            {
                beginClip(g);
                Rect w = clipRects[clipIndex];
                w.intersectWith(position.x, position.y, size.x, size.y);
                if (w.width > 0 && w.height > 0)
                {
                    g.setClip(w.x, w.y, w.width, w.height);
                    drawContent(g);
                }
                endClip(g);
            }
            else
            {
                drawContent(g);
            }
        }
    }

    /** The children, then the active particles over them, on either paint path. */
    protected void drawContent(Graphics g)
    {
        super.drawContent(g);
        for (short s = 0; s < activeCount; s++)
        {
            particles[s].draw(g);
        }
    }

    public final void update(int delta)
    {
        super.update(delta);
        if (running)
        {
            // Spawn new particles for the time that has passed
            spawnTimer += delta;
            if (spawnTimer >= spawnInterval)
            {
                // With a 250 ms interval and a timer of 600, two particles spawn and 100 ms
                // carries over.
                byte count = (byte) (spawnTimer / spawnInterval);
                spawnTimer -= count * spawnInterval;
                for (; count > 0; --count)
                {
                    spawnParticle();
                }
            }
        }

        // Update existing particle positions
        int dt = MathUtil.toFixed(delta, 1000);
        // Drop particles that are no longer visible, filling the gap with the last active one
        int index = 0;
        while (index < activeCount)
        {
            particles[index].advance(dt);
            if (Ball.isVisible(particles[index]))
            {
                ++index;
            }
            else
            {
                --activeCount;
                // The last active particle moves into the gap, and index stays put. It has not
                // been advanced yet this pass, so each particle is advanced and checked exactly
                // once. The order changes.
                Ball.copyStateFrom(particles[index], particles[activeCount]);
            }
        }
    }

    /** Removes all active particles. */
    public final void clearParticles()
    {
        // The particles stay in the pool for reuse.
        activeCount = 0;
    }

    static AnimatedSprite getImageSource(ParticleEmitter particleEmitter)
    {
        return particleEmitter.imageSource;
    }

    static boolean isLoop(ParticleEmitter particleEmitter)
    {
        return particleEmitter.loop;
    }

    static short getParticleType(ParticleEmitter particleEmitter)
    {
        return particleEmitter.particleType;
    }

    /** Stops spawning new particles. */
    public void pause()
    {
        running = false;
    }

    /** Resumes spawning new particles. */
    public void resume()
    {
        running = true;
    }
}
