package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Barra mostrada enquanto um campo é editado: o ícone de apagar à esquerda, o de maiúsculas à
 * direita e, no meio, o modo atual. Os dois ícones podem ser tocados.
 */
public final class KeypadBar extends Banner
{
    private final TextLabel font;
    private final ImageSprite clearIcon;
    private final ImageSprite shiftIcon;
    private EditableField field;
    
    public KeypadBar(final BitmapFont font, final ImageSprite clearIcon, final ImageSprite shiftIcon) {
        this.font = new TextLabel(font, null);
        this.clearIcon = clearIcon;
        this.shiftIcon = shiftIcon;
        this.setSize(0, Math.max(font.getHeight(), Math.max(clearIcon.getHeight(), shiftIcon.getHeight())) + 2);
    }
    
    final void setField(final EditableField field) {
        this.field = field;
    }
    
    /**
     * Toque em x (relativo à barra): o ícone da esquerda apaga, o da direita troca maiúsculas.
     */
    final void press(final int x) {
        if (this.field == null) {
            return;
        }
        if (x < this.clearIcon.getWidth() + 4) {
            this.field.keyPressed(16711683);
        }
        else if (x >= this.getWidth() - this.shiftIcon.getWidth() - 4) {
            this.field.toggleCase();
        }
    }
    
    protected final void paint(final Graphics g) {
        g.setColor(16777215);
        g.fillRect(position.x, position.y, this.getWidth(), this.getHeight());
        this.clearIcon.setPosition(2, this.getHeight() - this.clearIcon.getHeight() >> 1);
        this.clearIcon.draw(g);
        this.shiftIcon.setPosition(this.getWidth() - this.shiftIcon.getWidth() - 2, this.getHeight() - this.shiftIcon.getHeight() >> 1);
        this.shiftIcon.draw(g);
        final String mode = (this.field != null && this.field.isUpperCase()) ? "ABC" : "abc";
        this.font.drawString(g, mode, position.x + (this.getWidth() - this.font.getFont().getStringWidth(mode) >> 1), position.y + (this.getHeight() - this.font.getFont().getHeight() >> 1));
    }
}
