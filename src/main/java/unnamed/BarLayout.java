package unnamed;

/**
 * Cubic Bézier path through four control points, evaluated at a 16.16 fixed-point t. Each point
 * is known by several names, one set per caller; the names of one point are the same object.
 */
public final class BarLayout
{
    public final Point start = new Point(), startPoint = start, firstBar = start;
    public final Point control1 = new Point(), current = control1, midPoint = control1, secondBar = control1, topPoint = control1;
    public final Point control2 = new Point(), previous = control2, controlPoint = control2, thirdBar = control2, bottomPoint = control2;
    public final Point end = new Point(), target = end, endPoint = end, fourthBar = end;

    /**
     * Writes the point at t (0 is the start, 65536 the end) into out. Long arithmetic, since the
     * cubes of 65536 overflow an int.
     */
    public final void interpolate(final Point out, final int t)
    {
        final long u = 65536 - t;
        final long a = u * u * u >> 32;
        final long b = 3 * u * u * t >> 32;
        final long c = 3 * u * t * t >> 32;
        final long d = (long) t * t * t >> 32;
        out.setXY((int) (a * start.x + b * control1.x + c * control2.x + d * end.x >> 16),
                (int) (a * start.y + b * control1.y + c * control2.y + d * end.y >> 16));
    }
}
