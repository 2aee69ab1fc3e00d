/*
 * Mutable integer rectangle with overlap tests: intersect stores the overlap of two other
 * rectangles, and intersectWith shrinks this one to its overlap with the given bounds.
 */
package unnamed;

public final class Rect {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rect(Rect r) {
        this(r.x, r.y, r.width, r.height);
    }

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final void setRect(Rect r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    public final void intersect(Rect first, Rect second) {
        int x1 = first.x + first.width;
        int y1 = first.y + first.height;
        int x2 = second.x + second.width;
        int y2 = second.y + second.height;

        // Rectangles whose edges only touch still count as overlapping and give a zero width or
        // height, because the tests are strict; rectangles that are fully apart become 0,0,0,0.
        // For example, (0,0,10,10) and (5,5,10,10) give (5,5,5,5).
        if (first.x > x2 || x1 < second.x || first.y > y2 || y1 < second.y) {
            setBounds(0, 0, 0, 0);
        } else {
            x = Math.max(first.x, second.x);
            y = Math.max(first.y, second.y);
            width = Math.min(x1, x2) - x;
            height = Math.min(y1, y2) - y;
        }
    }

    public final void intersectWith(int r2X, int r2Y, int r2Width, int r2Height) {
        // The right and bottom edges are computed before x and y are overwritten, and the width
        // and height below rely on that.
        int x1 = x + width;
        int y1 = y + height;
        int x2 = r2X + r2Width;
        int y2 = r2Y + r2Height;

        if (x > x2 || x1 < r2X || y > y2 || y1 < r2Y) {
            setBounds(0, 0, 0, 0);
        } else {
            x = Math.max(x, r2X);
            y = Math.max(y, r2Y);
            width = Math.min(x1, x2) - x;
            height = Math.min(y1, y2) - y;
        }
    }
}
