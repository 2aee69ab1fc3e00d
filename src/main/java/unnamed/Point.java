/*
 * Integer 2D point with two styles of arithmetic: the translate and subtract methods change this
 * point, while add, diff and divide return a new Point and leave this one unchanged. Each method
 * that takes a Point forwards to its x, y form.
 */
package unnamed;

public class Point {

    public int x;
    public int y;

    public Point() {
    }

    public Point(int x, int y) {
        setXY(x, y);
    }

    public Point(Point p) {
        setPoint(p);
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setPoint(Point p) {
        setXY(p.x, p.y);
    }

    public final int distanceToPoint(Point p) {
        return distanceToXY(p.x, p.y);
    }

    public int distanceToXY(int x, int y) {
        // From (0,0) to (3,4) the squares sum to 25 before MathUtil.sqrt. Both squares use int
        // arithmetic, so their sum must stay below 2^31.
        return MathUtil.sqrt(((x - this.x) * (x - this.x))
                + ((y - this.y) * (y - this.y)));
    }

    public void translatePoint(Point p) {
        translateXY(p.x, p.y);
    }

    public void translateXY(int x, int y) {
        this.x += x;
        this.y += y;
    }

    public final Point addPoint(Point p) {
        return addXY(p.x, p.y);
    }

    public Point addXY(int x, int y) {
        return new Point(this.x + x, this.y + y);
    }

    public final void subtractPoint(Point p) {
        subtractXY(p.x, p.y);
    }

    public void subtractXY(int x, int y) {
        this.x -= x;
        this.y -= y;
    }

    public final Point diffPoint(Point p) {
        return diffXY(p.x, p.y);
    }

    public Point diffXY(int x, int y) {
        return new Point(this.x - x, this.y - y);
    }

    public Point divide(int divisor) {
        // Integer division truncates toward zero, so (7, -7) divided by 2 gives (3, -3); a divisor
        // of 0 throws ArithmeticException.
        return new Point(this.x / divisor, y / divisor);
    }

    public final boolean equalsPoint(Point p) {
        return equalsXY(p.x, p.y);
    }

    public boolean equalsXY(int x, int y) {
        return this.x == x && this.y == y;
    }
}
