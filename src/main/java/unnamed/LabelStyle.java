package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Estilo de um item: margem interna e estado visual (0 normal, 1 foco, 2 pressionado,
 * 3 desabilitado, 4 erro). Desenha o fundo do item.
 */
public class LabelStyle
{
    private final int padding;
    private int state;
    
    public LabelStyle(final int padding) {
        this.padding = padding;
    }
    
    public final int getPadding() {
        return this.padding;
    }
    
    public void applyState(final int state) {
        this.state = state;
    }
    
    public final int getState() {
        return this.state;
    }
    
    public LabelStyle copy() {
        return new LabelStyle(this.padding);
    }
    
    /**
     * Desenha o fundo de um item na área dada.
     */
    public void paint(final Graphics g, final int x, final int y, final int width, final int height) {
    }
}
