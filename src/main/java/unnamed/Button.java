package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Item focável da área online: um texto de uma linha sobre o fundo do estilo. FIRE, '5' ou um
 * toque no item já focado geram a ação (evento 7); as demais teclas chegam aos ouvintes como
 * evento 2. Também é a base dos outros itens focáveis.
 */
public class Button extends Banner implements Updatable
{
    protected MessageMenu label;
    private LabelStyle style;
    private final Vector listeners = new Vector();
    private boolean focusable = true;
    private boolean enabled = true;
    private boolean focused;
    // Destinos explícitos de foco: anterior/seguinte na direção da lista e os dois do outro eixo.
    Button previousFocus;
    Button nextFocus;
    Button leftFocus;
    Button rightFocus;
    
    /**
     * O item começa sem id (-1).
     */
    public Button(final BitmapFont font, final String text) {
        this.setId(-1);
        if (font != null) {
            this.label = new MessageMenu(font, text);
            this.label.setHorizontalAlign((byte)1);
            this.label.setVerticalAlign((byte)2);
            this.setSize(this.label.getWidth(), this.label.getHeight());
        }
    }
    
    public final void setListener(final Listener listener) {
        this.listeners.addElement(listener);
    }
    
    public final void removeListener(final Listener listener) {
        this.listeners.removeElement(listener);
    }
    
    /**
     * Entrega o evento a cada ouvinte, na ordem em que foram registrados, até que um o consuma.
     */
    protected final void fireEvent(final int type, final Object data) {
        final Event event = new Event(type, this, data);
        final Listener[] targets = new Listener[this.listeners.size()];
        this.listeners.copyInto(targets);
        for (int i = 0; i < targets.length && !event.isConsumed(); ++i) {
            targets[i].handleEvent(event);
        }
    }
    
    /**
     * Age como se a tecla dada (FIRE) tivesse sido pressionada: um item habilitado gera sua ação.
     */
    public void fireAction(final int key) {
        if (this.enabled) {
            this.fireEvent(7, null);
        }
    }
    
    /**
     * Tecla para o item focado antes da navegação. Devolve true se o item a tratou sozinho: um item
     * de texto toma FIRE e '5' como a sua ação, sem passá-los aos ouvintes.
     */
    protected boolean keyPressed(final int key) {
        if (this.label != null && (key == 8 || key == 53)) {
            this.fireAction(key);
            return true;
        }
        return false;
    }
    
    public final void setStyle(final LabelStyle style) {
        this.style = style;
        if (style != null) {
            style.applyState(this.getState());
        }
    }
    
    public final LabelStyle getStyle() {
        return this.style;
    }
    
    public final void setFocusable(final boolean focusable) {
        this.focusable = focusable;
    }
    
    /**
     * Um item que ninguém ouve não é parada de foco: as teclas dele não chegariam a ninguém.
     */
    public final boolean isFocusable() {
        return this.focusable && this.isVisible() && !this.listeners.isEmpty();
    }
    
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        this.updateState();
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final boolean hasFocus() {
        return this.focused;
    }
    
    /**
     * Chamado pela tela: muda o estado visual e avisa os ouvintes (0 ganhou, 1 perdeu o foco).
     */
    final void setFocused(final boolean focused) {
        if (this.focused != focused) {
            this.focused = focused;
            this.onFocusChanged(focused);
            this.fireEvent(focused ? 0 : 1, null);
        }
    }
    
    public void onFocusChanged(final boolean focused) {
        this.updateState();
    }
    
    private final int getState() {
        return this.focused ? 1 : (this.enabled ? 0 : 3);
    }
    
    /**
     * O estado de erro (4) fica até que o dono o troque. O desabilitado (3) guarda o fundo do estado
     * anterior, então parte do normal: um item que perdeu o foco não continua com o fundo de foco.
     */
    private final void updateState() {
        if (this.style != null && this.style.getState() != 4) {
            if (this.getState() == 3) {
                this.style.applyState(0);
            }
            this.style.applyState(this.getState());
        }
        this.onStateChanged(this.getState());
    }
    
    protected void onStateChanged(final int state) {
    }
    
    public final void setPreviousFocus(final Button item) {
        this.previousFocus = item;
    }
    
    public final void setNextFocus(final Button item) {
        this.nextFocus = item;
    }
    
    public final void setLeftFocus(final Button item) {
        this.leftFocus = item;
    }
    
    public final void setRightFocus(final Button item) {
        this.rightFocus = item;
    }
    
    public void setText(final String text) {
        this.setText(text, true);
    }
    
    /**
     * @param resize Ajusta o item ao novo texto?
     */
    public void setText(final String text, final boolean resize) {
        this.label.setText(text, resize);
        if (resize) {
            this.setSize(this.label.getWidth() + this.getPadding(), this.label.getHeight() + this.getPadding());
        }
        this.layout(this.getWidth(), this.getHeight());
    }
    
    public String getText() {
        return this.label.getText();
    }
    
    public final void setFont(final BitmapFont font) {
        this.label.setFont(font);
    }
    
    protected final int getPadding() {
        return (this.style == null) ? 0 : this.style.getPadding();
    }
    
    /**
     * Tamanho pedido pela disposição: o atual.
     */
    public Point getPreferredSize(final Point maxSize) {
        return new Point(this.size);
    }
    
    /**
     * O texto fica centrado no item.
     */
    public void layout(final int width, final int height) {
        super.layout(width, height);
        if (this.label != null) {
            this.label.setSize(width - this.getPadding(), this.label.getHeight());
            this.label.setPosition(this.getPadding() >> 1, height - this.label.getHeight() >> 1);
        }
    }
    
    /**
     * Anda o letreiro do texto.
     */
    public void update(final int delta) {
        if (this.label != null) {
            this.label.update(delta);
        }
    }
    
    protected void paint(final Graphics g) {
        if (this.style != null) {
            this.style.paint(g, position.x, position.y, this.size.x, this.size.y);
        }
        if (this.label != null) {
            this.label.draw(g);
        }
    }
}
