/*
 * Panel whose preferred size ignores its argument: full screen width, 60 px tall on screens wider
 * than 300, otherwise 34.
 */
package unnamed;

class SizedItem extends Panel {
    private final CustomerForm owner;

    SizedItem(CustomerForm owner, int capacity) {
        super(capacity);
        this.owner = owner;
    }

    public final Point getPreferredSize(Point size) {
        return new Point(DeviceCaps.screenWidth, DeviceCaps.screenWidth > 300 ? 60 : 34);
    }
}
