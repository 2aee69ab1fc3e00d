/*
 * A single-line text field that keeps its text in a StringBuffer with a caret index. fireAction
 * switches on editing, and keyPressed acts only while editing. Keys 8, 16711682 and 16711685 end
 * editing and fire event 8. Keys 1 and 6 end editing without claiming the key, 2 and 5 move the
 * caret, and 16711683 deletes before the caret and fires 10. Other codes insert characters and
 * fire 9. paint draws the caption, the styled box, the text (masked for type 3), the caret while
 * editing, and the icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Campo de texto de uma linha, com legenda e ícone. FIRE, '5' ou um toque no campo focado começam
 * a edição: as teclas de caracteres inserem, limpar apaga, esquerda e direita movem o cursor e
 * FIRE termina (evento 8). Cada mudança do texto gera o evento 9 (inserção) ou 10 (remoção).
 * Tipos: 0 texto livre, 1 só dígitos, 2 e-mail (sem espaços), 3 senha (mostrada mascarada).
 */
public final class EditableField extends Button
{
    private final TextLabel font;
    private final StringBuffer text = new StringBuffer();
    private final int maxLength;
    private final byte inputType;
    private Banner icon;
    private LabelItem caption;
    private char maskChar;
    private boolean editable;
    private boolean upperCase;
    private int caret;
    
    /**
     * @param text Texto inicial (pode ser null).
     */
    public EditableField(final BitmapFont font, final String text, final int maxLength, final byte inputType, final boolean focusable) {
        // The parent gets no font or text; this field draws its own buffer through the TextLabel.
        super(null, null);
        this.font = new TextLabel(font, null);
        this.maxLength = maxLength;
        this.inputType = inputType;
        this.setFocusable(focusable);
        this.setStyle(GameApp.createTheme(true));
        this.setText(text, false);
    }
    
    public final void setIcon(final Banner icon) {
        this.icon = icon;
    }
    
    public final void setLabel(final LabelItem caption) {
        this.caption = caption;
    }
    
    public final void setMaskChar(final char maskChar) {
        this.maskChar = maskChar;
    }
    
    public final void setText(final String text, final boolean notify) {
        this.text.setLength(0);
        if (text != null) {
            this.text.append(text);
        }
        // Replacing the text puts the caret at the end, which keeps it within 0..length.
        this.caret = this.text.length();
        if (notify) {
            this.fireEvent(9, null);
        }
    }
    
    public final String getText() {
        return this.text.toString();
    }
    
    public final boolean isEditable() {
        return this.editable;
    }
    
    /**
     * Entra ou sai do modo de edição; um campo desabilitado não entra.
     */
    public final void setEditable(final boolean editable) {
        // A disabled field cannot enter editing.
        this.editable = editable && this.isEnabled();
    }
    
    final void toggleCase() {
        this.upperCase = !this.upperCase;
    }
    
    final boolean isUpperCase() {
        return this.upperCase;
    }
    
    public final void fireAction(final int key) {
        this.setEditable(true);
    }
    
    protected final boolean keyPressed(final int key) {
        if (!this.editable) {
            return false;
        }
        switch (key) {
            case 8:
            case 16711682:
            case 16711685: {
                this.setEditable(false);
                this.fireEvent(8, null);
                return true;
            }
            case 1:
            case 6: {
                this.setEditable(false);
                // Leaves editing and reports the key as not handled.
                return false;
            }
            case 2: {
                this.caret = Math.max(0, this.caret - 1);
                return true;
            }
            case 5: {
                this.caret = Math.min(this.text.length(), this.caret + 1);
                return true;
            }
            case 16711683: {
                if (this.caret > 0) {
                    // Pre-decrement removes the character left of the caret; at caret 0 nothing is
                    // removed and no event fires.
                    this.text.deleteCharAt(--this.caret);
                    this.fireEvent(10, null);
                }
                return true;
            }
        }
        char c = (char)key;
        // Codes outside 32..0xFFFF, or any key once maxLength is reached, are swallowed: true is
        // returned and nothing is inserted.
        if (key < 32 || key > 0xFFFF || this.text.length() >= this.maxLength) {
            return true;
        }
        // Type 1 takes only '0'..'9', and type 2 refuses spaces.
        if ((this.inputType == 1 && (c < '0' || c > '9')) || (this.inputType == 2 && c == ' ')) {
            return true;
        }
        if (this.upperCase) {
            c = Character.toUpperCase(c);
        }
        // Inserts at the caret, then moves past the new character: "ab" with the caret at 1 and
        // 'x' becomes "axb" with the caret at 2.
        this.text.insert(this.caret++, c);
        this.fireEvent(9, null);
        return true;
    }
    
    /**
     * Largura para maxLength caracteres largos, sem passar do limite; a legenda fica em cima.
     */
    public final Point getPreferredSize(final Point maxSize) {
        // Assumes every character is as wide as "W". For example, W width 8, maxLength 10, padding
        // 4 and no icon gives 84, capped at maxSize.x.
        final int width = this.font.getFont().getStringWidth("W") * this.maxLength + this.getPadding() + ((this.icon == null) ? 0 : this.icon.getWidth());
        return new Point(Math.min(width, maxSize.x), this.getCaptionHeight() + this.font.getFont().getHeight() + this.getPadding());
    }
    
    private final int getCaptionHeight() {
        return (this.caption == null) ? 0 : this.caption.getHeight();
    }
    
    protected final void paint(final Graphics g) {
        if (this.caption != null) {
            this.caption.draw(g);
        }
        final int boxY = position.y + this.getCaptionHeight();
        final int boxHeight = this.getHeight() - this.getCaptionHeight();
        this.getStyle().paint(g, position.x, boxY, this.getWidth(), boxHeight);
        String shown = this.text.toString();
        // The mask has the same length as the text, so the caret index still works for the
        // substring below.
        if (this.inputType == 3) {
            shown = "";
            for (int i = 0; i < this.text.length(); ++i) {
                shown += this.maskChar;
            }
        }
        final int x = position.x + (this.getPadding() >> 1);
        // Subtraction binds tighter than the shift, so this is (boxHeight - fontHeight) / 2,
        // centring the line in the box.
        final int y = boxY + (boxHeight - this.font.getFont().getHeight() >> 1);
        this.font.drawString(g, shown, x, y);
        if (this.editable) {
            // The caret's x is the drawn width of the shown text before the caret, so it follows
            // the mask when one is used.
            final int caretX = x + this.font.getFont().getStringWidth(shown.substring(0, this.caret));
            g.setColor(0);
            g.drawLine(caretX, y, caretX, y + this.font.getFont().getHeight() - 1);
        }
        if (this.icon != null) {
            this.icon.setPosition(this.getWidth() - this.icon.getWidth() - 1, this.getCaptionHeight() + (boxHeight - this.icon.getHeight() >> 1));
            this.icon.draw(g);
        }
    }
}
