package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tela da área online: um painel de itens com foco, rolagem vertical e barra de rolagem opcional.
 * A pilha de telas entrega a ela as teclas e os toques.
 */
public abstract class Screen extends Panel implements Listener
{
    private Button focused;
    private int scrollY;
    private OrientedPanel scrollBar;
    /** Altura do cabeçalho que a tela desenha no alto: os itens ficam e rolam abaixo dele. */
    protected int top;
    
    /**
     * A disposição passa por setLayout, que as subclasses redefinem.
     */
    protected Screen(final int capacity, final LayoutBase layout) {
        super(capacity);
        this.setLayout(layout);
    }
    
    public void handleEvent(final Event event) {
    }
    
    public final void setScrollBar(final OrientedPanel scrollBar) {
        this.scrollBar = scrollBar;
    }
    
    public final OrientedPanel getScrollBar() {
        return this.scrollBar;
    }
    
    /**
     * Remove todos os itens.
     */
    protected void reset() {
        while (this.getItemCount() > 0) {
            this.removeItem(0, false);
        }
    }
    
    public final Button getFocused() {
        return this.focused;
    }
    
    /**
     * Passa o foco ao item dado (evento 1 ao anterior, 0 ao novo) e rola até ele.
     */
    public final void setFocused(final Button item) {
        if (this.focused != item) {
            final Button old = this.focused;
            this.focused = item;
            if (old != null) {
                old.setFocused(false);
            }
            if (item != null) {
                item.setFocused(true);
                this.scrollTo(item);
            }
        }
    }
    
    /**
     * Move o foco pela tecla dada: primeiro os destinos explícitos do item, depois a ordem dos itens.
     * Numa linha (Layout horizontal) esquerda e direita andam pela linha e cima/baixo usam os
     * destinos "direito"/"esquerdo". Devolve false se a tecla não é de navegação.
     */
    final boolean moveFocus(final int key) {
        final Button[] order = new Button[64];
        final boolean[] inRow = new boolean[64];
        final int count = collect(this, order, inRow, 0, false);
        int index = -1;
        for (int i = 0; i < count; ++i) {
            if (order[i] == this.focused) {
                index = i;
            }
        }
        final boolean row = index >= 0 && inRow[index];
        int step;
        Button link = null;
        switch (key) {
            case 1: {
                step = row ? 0 : -1;
                link = (this.focused == null) ? null : (row ? this.focused.rightFocus : this.focused.previousFocus);
                break;
            }
            case 6: {
                step = row ? 0 : 1;
                link = (this.focused == null) ? null : (row ? this.focused.leftFocus : this.focused.nextFocus);
                break;
            }
            case 2: {
                step = row ? -1 : 0;
                link = (this.focused == null) ? null : (row ? this.focused.previousFocus : this.focused.leftFocus);
                break;
            }
            case 5: {
                step = row ? 1 : 0;
                link = (this.focused == null) ? null : (row ? this.focused.nextFocus : this.focused.rightFocus);
                break;
            }
            default: {
                return false;
            }
        }
        if (link != null) {
            this.setFocused(link);
        }
        else if (step == 0 && row) {
            // Sem destino explícito, cima e baixo saem da linha para o item antes ou depois dela.
            int i = index;
            while (i >= 0 && i < count && inRow[i]) {
                i += (key == 1) ? -1 : 1;
            }
            if (count > 0) {
                this.setFocused(order[(i + count) % count]);
            }
        }
        else if (step != 0 && count > 0) {
            this.setFocused(order[(Math.max(index, step > 0 ? -1 : 0) + step + count) % count]);
        }
        return true;
    }
    
    /**
     * Junta os itens focáveis do painel e dos painéis dentro dele, na ordem em que aparecem.
     */
    private static final int collect(final Panel panel, final Button[] order, final boolean[] inRow, int count, final boolean row) {
        for (int i = 0; i < panel.getItemCount() && count < order.length; ++i) {
            final Banner item = panel.items[i];
            if (item instanceof Button) {
                if (((Button)item).isFocusable()) {
                    order[count] = (Button)item;
                    inRow[count++] = row;
                }
            }
            else if (item instanceof Panel && item.isVisible()) {
                final LayoutBase layout = ((Panel)item).getLayout();
                count = collect((Panel)item, order, inRow, count, layout instanceof Layout && ((Layout)layout).direction == 0);
            }
        }
        return count;
    }
    
    /**
     * Foca o primeiro item focável, se nenhum tem o foco.
     */
    final void focusFirst() {
        if (this.focused == null) {
            this.moveFocus(6);
        }
    }
    
    /**
     * Item sob o ponto (coordenadas da tela): o mais interno que tem ouvintes.
     */
    final Banner itemAt(final int x, final int y) {
        return find(this, x - this.getX(), y - this.getY());
    }
    
    static final Banner find(final Panel panel, final int x, final int y) {
        for (int i = panel.getItemCount() - 1; i >= 0; --i) {
            final Banner item = panel.items[i];
            if (item.isVisible() && item.containsPoint(x, y)) {
                if (item instanceof Panel) {
                    final Banner inner = find((Panel)item, x - item.getX(), y - item.getY());
                    return (inner != null || ((Panel)item).listener == null) ? inner : item;
                }
                return item;
            }
        }
        return null;
    }
    
    /**
     * Posição do item relativa à tela, ou null se ele não está nela.
     */
    static final Point locate(final Panel panel, final Banner item) {
        for (int i = 0; i < panel.count; ++i) {
            final Banner child = panel.children[i];
            Point p = null;
            if (child == item) {
                p = new Point();
            }
            else if (child instanceof Panel) {
                p = locate((Panel)child, item);
            }
            if (p != null) {
                p.translatePoint(child.getPosition());
                return p;
            }
        }
        return null;
    }
    
    /**
     * Rola o mínimo para que o item fique inteiro à vista, abaixo do cabeçalho.
     */
    private final void scrollTo(final Button item) {
        final Point p = locate(this, item);
        if (this.scrollable && p != null) {
            if (p.y < this.top) {
                this.scroll(this.scrollY + p.y - this.top);
            }
            else if (p.y + item.getHeight() > this.getHeight()) {
                this.scroll(this.scrollY + p.y + item.getHeight() - this.getHeight());
            }
        }
    }
    
    private final void scroll(final int scrollY) {
        this.scrollY = Math.max(0, Math.min(scrollY, this.contentSize.y - this.getHeight() + this.top));
        this.refresh();
    }
    
    /**
     * A tela esvaziada para ser remontada volta ao topo.
     */
    public Banner removeAt(final int index) {
        final Banner child = super.removeAt(index);
        if (this.getItemCount() == 0) {
            this.scrollY = 0;
        }
        return child;
    }
    
    /**
     * Depois do layout abaixo do cabeçalho, os itens sobem pela rolagem e a barra mostra a parte
     * visível. Se o item focado saiu da tela remontada, o foco passa ao primeiro item.
     */
    public void refresh() {
        final int view = this.getHeight() - this.top;
        if (this.layout != null) {
            // Com rolagem, os itens ficam à esquerda da barra.
            this.layout.layout(this, this.getWidth() - ((this.scrollable && this.scrollBar != null) ? this.scrollBar.getPreferredSize(this.size).x : 0), view);
        }
        for (int i = 0; i < this.getItemCount(); ++i) {
            this.items[i].translate(0, this.top - this.scrollY);
        }
        if (this.scrollBar != null) {
            this.scrollBar.setSize(this.scrollBar.getPreferredSize(this.size).x, view);
            this.scrollBar.setPosition(this.getWidth() - this.scrollBar.getWidth(), this.top);
            if (this.contentSize.y > 0) {
                this.scrollBar.resizeBar(view, this.scrollY, Math.max(view, this.contentSize.y));
            }
        }
        if (this.focused != null && locate(this, this.focused) == null) {
            this.setFocused(null);
            this.focusFirst();
        }
    }
    
    /**
     * Os itens e a barra são cortados abaixo do cabeçalho.
     */
    protected void paint(final Graphics g) {
        beginClip(g);
        final Rect clip = clipRects[clipIndex];
        clip.intersectWith(position.x, position.y + this.top, this.size.x, this.size.y - this.top);
        g.setClip(clip.x, clip.y, clip.width, clip.height);
        super.paint(g);
        if (this.scrollable && this.scrollBar != null && this.contentSize.y > this.getHeight() - this.top) {
            this.scrollBar.draw(g);
        }
        endClip(g);
    }
}
