/*
 * Places a panel's visible items in a single row or column in two passes. First each item gets its
 * preferred size within the area minus the outer insets, and the largest cross-axis extent is
 * tracked. Then items are placed one after another, each aligned across within the larger of that
 * extent and the available space. The returned size becomes the panel's content size through
 * LayoutBase.
 */
package unnamed;

/**
 * Itens um após o outro na direção dada (0 em linha, 1 em coluna), alinhados no outro eixo pelas
 * âncoras de Graphics. Cada eixo tem (espaço entre itens, margem externa).
 */
public class Layout extends LayoutBase
{
    /**
     * x is the gap between items and y the outer inset on that axis, and columns and rows are the
     * same objects, so writing either changes both.
     */
    public final Point horizontal = new Point();
    public final Point vertical = new Point();
    public final Point columns = this.horizontal;
    public final Point rows = this.vertical;
    // (espaço em x, espaço em y) e (margem em x, margem em y), somados aos pares dos eixos.
    public final Point spacing = new Point();
    /**
     * margin is the same Point as padding.
     */
    public final Point padding = new Point();
    public final Point margin = this.padding;
    final byte direction;
    private final int alignment;
    
    public Layout(final byte direction) {
        // 3 sets flags 1 and 2, which align checks for centring in columns and in rows.
        this(direction, 3);
    }
    
    public Layout(final byte direction, final int alignment) {
        this.direction = direction;
        this.alignment = alignment;
    }
    
    protected Point arrange(final Panel panel, final int width, final int height) {
        final int gapX = this.horizontal.x + this.spacing.x;
        final int gapY = this.vertical.x + this.spacing.y;
        final int insetX = this.horizontal.y + this.padding.x;
        final int insetY = this.vertical.y + this.padding.y;
        // Room left for items, which is zero or negative for a preferred-size query with a 0 size.
        final Point max = new Point(width - 2 * insetX, height - 2 * insetY);
        int x = insetX;
        int y = insetY;
        int across = 0;
        final int count = panel.getItemCount();
        final Point[] sizes = new Point[count];
        for (int i = 0; i < count; ++i) {
            final Banner item = panel.items[i];
            if (!item.isVisible()) {
                continue;
            }
            sizes[i] = getPreferredSize(item, max);
            // Width is clamped only when there is positive room, so a zero-width query keeps
            // preferred widths.
            item.setSize((max.x > 0) ? Math.min(sizes[i].x, max.x) : sizes[i].x, sizes[i].y);
            if (this.direction == 0) {
                across = Math.max(across, item.getHeight());
            }
            else {
                across = Math.max(across, item.getWidth());
            }
        }
        for (int i = 0; i < count; ++i) {
            final Banner item = panel.items[i];
            // A null size marks an invisible item from the first pass, which gets no position and
            // takes no space.
            if (sizes[i] == null) {
                continue;
            }
            if (this.direction == 0) {
                // Flags 2 and 32 are Graphics.VCENTER and Graphics.BOTTOM, and centring takes
                // precedence.
                item.setPosition(x, insetY + align(Math.max(across, max.y) - item.getHeight(), 2, 32));
                x += item.getWidth() + gapX;
            }
            else {
                // Flags 1 and 8 are Graphics.HCENTER and Graphics.RIGHT.
                item.setPosition(insetX + align(Math.max(across, max.x) - item.getWidth(), 1, 8), y);
                y += item.getHeight() + gapY;
            }
        }
        if (this.direction == 0) {
            // Drops the gap after the last item and adds the far inset, so two items 20 and 30
            // wide with gap 4 and inset 2 end at x 60 and give width 58.
            return new Point(x - gapX + insetX, across + 2 * insetY);
        }
        return new Point(across + 2 * insetX, y - gapY + insetY);
    }
    
    private final int align(final int free, final int center, final int end) {
        if ((this.alignment & center) != 0) {
            // For free 10 this gives 5; the end flag gives 10, and otherwise 0.
            return free >> 1;
        }
        return ((this.alignment & end) != 0) ? free : 0;
    }
}
