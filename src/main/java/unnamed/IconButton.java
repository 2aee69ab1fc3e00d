package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Item focável que mostra um desenho, com borda opcional por trás.
 */
public final class IconButton extends Button
{
    private final Banner icon;
    private Border border;
    
    public IconButton(final Banner icon) {
        super(null, null);
        this.icon = icon;
        // Um padrão (TileFill) toma o tamanho do seu desenho.
        final Banner image = (icon instanceof TileFill) ? ((TileFill)icon).getImage() : icon;
        icon.setSize(image.getWidth(), image.getHeight());
        this.setSize(icon.getWidth(), icon.getHeight());
    }
    
    /**
     * Margens em volta do desenho: alto, esquerda, baixo, direita.
     */
    public final void setMargins(final int top, final int left, final int bottom, final int right) {
        this.icon.setPosition(left, top);
        this.setSize(this.icon.getWidth() + left + right, this.icon.getHeight() + top + bottom);
    }
    
    public final void setBorder(final Border border) {
        this.border = border;
        border.surround(this.getWidth(), this.getHeight());
    }
    
    public final Border getBorder() {
        return this.border;
    }
    
    protected final void paint(final Graphics g) {
        if (this.border != null) {
            this.border.draw(g);
        }
        this.icon.draw(g);
    }
}
