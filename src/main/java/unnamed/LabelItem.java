package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Legenda que não recebe foco: um texto sobre o fundo do estilo, se houver.
 */
public final class LabelItem extends Button
{
    private final TextLabel text;
    
    public LabelItem(final TextLabel text, final LabelStyle style) {
        super(null, null);
        this.text = text;
        this.setStyle(style);
        this.setFocusable(false);
        this.setSize(text.getWidth() + this.getPadding(), text.getHeight() + this.getPadding());
        text.setPosition(this.getPadding() >> 1, this.getPadding() >> 1);
    }
    
    protected final void paint(final Graphics g) {
        super.paint(g);
        this.text.draw(g);
    }
}
