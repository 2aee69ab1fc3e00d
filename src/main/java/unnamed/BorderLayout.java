package unnamed;

import java.util.Hashtable;

/**
 * Disposição por regiões: o item "SOUTH" fica embaixo com a altura preferida, e o "CENTER" ocupa
 * o resto.
 */
public class BorderLayout extends LayoutBase
{
    private final Hashtable constraints = new Hashtable();
    
    public void addConstraint(final Banner item, final Object constraint) {
        this.constraints.put(item, constraint);
    }
    
    protected Point arrange(final Panel panel, final int width, final int height) {
        final Point max = new Point(width, height);
        int bottom = height;
        Banner center = null;
        for (int i = 0; i < panel.getItemCount(); ++i) {
            final Banner item = panel.items[i];
            if ("SOUTH".equals(this.constraints.get(item))) {
                item.setSize(width, getPreferredSize(item, max).y);
                bottom -= item.getHeight();
                item.setPosition(0, bottom);
            }
            else {
                center = item;
            }
        }
        // Altura pedida: as bordas mais a altura preferida do centro.
        int needed = height - bottom;
        if (center != null) {
            needed += getPreferredSize(center, max).y;
            center.setPosition(0, 0);
            center.setSize(width, bottom);
        }
        return new Point(width, needed);
    }
}
