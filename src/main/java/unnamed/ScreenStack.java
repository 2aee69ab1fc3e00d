package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Raiz da área online dentro do gerenciador de telas do jogo: a barra de status no alto, a tela
 * atual, o teclado virtual enquanto um campo é editado e a barra de título embaixo. Recebe as
 * teclas e os toques e os entrega ao item focado da tela.
 */
public final class ScreenStack extends SpriteGroup implements KeyListener, PointerListener, TouchListener
{
    private Screen screen;
    private Panel layer;
    private Panel overlay;
    private KeypadBar keypad;
    /** Item que uma tela ainda em construção pediu para focar. */
    private Button pendingFocus;
    
    public ScreenStack() {
        super(4);
        this.setSize(DeviceCaps.screenWidth, DeviceCaps.screenHeight);
    }
    
    /**
     * @param onTop false põe a camada embaixo.
     */
    public final void addLayer(final Panel layer, final boolean onTop) {
        this.layer = layer;
        this.add(layer);
        this.layout(this.getWidth(), this.getHeight());
    }
    
    public final void setKeypad(final KeypadBar keypad) {
        this.keypad = keypad;
        keypad.setVisible(false);
        this.add(keypad);
    }
    
    public final void setOverlay(final Panel overlay) {
        this.overlay = overlay;
        this.add(overlay);
        this.layout(this.getWidth(), this.getHeight());
    }
    
    /**
     * Troca a tela atual; a anterior é descartada.
     */
    public final void setScreen(final Screen screen) {
        if (this.screen != null) {
            this.remove(this.screen);
            this.screen.dispose();
        }
        this.screen = screen;
        this.insert(screen, 0);
        this.layout(this.getWidth(), this.getHeight());
        if (this.pendingFocus != null && Screen.locate(screen, this.pendingFocus) != null) {
            screen.setFocused(this.pendingFocus);
        }
        this.pendingFocus = null;
        screen.focusFirst();
    }
    
    public final Screen getCurrentScreen() {
        return this.screen;
    }
    
    /**
     * Foca o item na tela atual ou, se ele é de uma tela ainda em construção, quando ela for mostrada.
     */
    public final void setCurrentItem(final Button item) {
        if (this.screen != null && Screen.locate(this.screen, item) != null) {
            this.screen.setFocused(item);
        }
        else {
            this.pendingFocus = item;
        }
    }
    
    public final void dispose() {
        if (this.screen != null) {
            this.screen.dispose();
        }
    }
    
    /**
     * A barra de status no alto, a de título embaixo, o teclado acima dela e a tela no meio.
     */
    public final void layout(final int width, final int height) {
        super.layout(width, height);
        int top = 0;
        int bottom = height;
        if (this.overlay != null) {
            // A altura da barra de status é medida uma vez; o conteúdo dela não muda de tamanho.
            this.overlay.setSize(width, (this.overlay.getHeight() > 0) ? this.overlay.getHeight() : this.overlay.getPreferredSize(this.size).y);
            this.overlay.setPosition(0, 0);
            top = this.overlay.getHeight();
        }
        if (this.layer != null) {
            this.layer.setSize(width, this.layer.getHeight());
            bottom -= this.layer.getHeight();
            this.layer.setPosition(0, bottom);
        }
        if (this.keypad != null && this.keypad.isVisible()) {
            this.keypad.setSize(width, this.keypad.getHeight());
            bottom -= this.keypad.getHeight();
            this.keypad.setPosition(0, bottom);
        }
        if (this.screen != null) {
            this.screen.setPosition(0, top);
            this.screen.setSize(width, bottom - top);
            // De novo, agora com os tamanhos que a tela ajustou depois do próprio layout.
            this.screen.refresh();
        }
    }
    
    /**
     * O fundo é limpo antes das camadas: a barra de status não pinta o seu.
     */
    protected final void paint(final Graphics g) {
        g.setColor(0);
        g.fillRect(position.x, position.y, this.size.x, this.size.y);
        super.paint(g);
    }
    
    /**
     * O teclado virtual aparece enquanto o item focado é um campo em edição. Uma tela que ficou sem
     * foco ao ser remontada o dá ao primeiro item.
     */
    public final void update(final int delta) {
        super.update(delta);
        if (this.screen != null && this.screen.getFocused() == null) {
            this.screen.focusFirst();
        }
        final Button item = (this.screen == null) ? null : this.screen.getFocused();
        final EditableField field = (item instanceof EditableField && ((EditableField)item).isEditable()) ? (EditableField)item : null;
        if (this.keypad != null && this.keypad.isVisible() != (field != null)) {
            this.keypad.setField(field);
            this.keypad.setVisible(field != null);
            this.layout(this.getWidth(), this.getHeight());
        }
    }
    
    /**
     * Entrega uma tecla já traduzida: primeiro ao item focado, depois aos ouvintes dele como evento
     * 2 (à tela, se nada tem o foco); então as setas movem o foco e FIRE ou '5' acionam o item.
     */
    public final void pressKey(final int key) {
        final Screen screen = this.screen;
        if (screen == null) {
            return;
        }
        final Button item = screen.getFocused();
        if (item != null && item.keyPressed(key)) {
            return;
        }
        if (item != null) {
            item.fireEvent(2, new Integer(key));
        }
        else {
            screen.handleEvent(new Event(2, screen, new Integer(key)));
        }
        if (screen == this.screen && !screen.moveFocus(key) && (key == 8 || key == 53) && item != null) {
            item.fireAction(key);
        }
    }
    
    public final void onKeyPressed(final int key) {
        this.pressKey(key);
    }
    
    public final void onKeyReleased(final int key) {
    }
    
    /**
     * O item tocado recebe o foco e o evento 4 com o ponto relativo a ele; tocar de novo o item
     * focado, ou um item que não recebe foco, o aciona.
     */
    public final void onPointerPressed(final int x, final int y) {
        if (this.keypad != null && this.keypad.isVisible() && this.keypad.containsPoint(x, y)) {
            this.keypad.press(x - this.keypad.getX());
            return;
        }
        Panel root = this.screen;
        if (this.layer != null && this.layer.containsPoint(x, y)) {
            root = this.layer;
        }
        else if (this.overlay != null && this.overlay.containsPoint(x, y)) {
            root = this.overlay;
        }
        // Sob o cabeçalho da tela não há item a tocar: os rolados para lá não aparecem.
        if (root == null || (root == this.screen && y - root.getY() < this.screen.top)) {
            return;
        }
        final Banner target = Screen.find(root, x - root.getX(), y - root.getY());
        if (target == null) {
            return;
        }
        final Point local = Screen.locate(root, target);
        local.setXY(x - root.getX() - local.x, y - root.getY() - local.y);
        if (target instanceof Button) {
            final Button button = (Button)target;
            final boolean focused = button.hasFocus();
            if (root == this.screen && button.isFocusable()) {
                this.screen.setFocused(button);
            }
            button.fireEvent(4, local);
            if (focused || !button.isFocusable()) {
                button.fireAction(8);
            }
        }
        else if (target instanceof Panel) {
            ((Panel)target).listener.handleEvent(new Event(4, target, local));
        }
    }
    
    public final void onPointerDragged(final int x, final int y) {
    }
    
    public final void onPointerReleased(final int x, final int y) {
    }
    
    public final void showNotify(final boolean wasPaused) {
    }
    
    public final void hideNotify(final boolean wasPaused) {
    }
    
    public final void sizeChanged(final int width, final int height) {
        this.setSize(width, height);
    }
}
