/*
 * Wraps its text into lines that fit the width left after the margins and the optional scroll bar,
 * and keeps a vertical scroll offset into those lines. setText, setScrollBar and getPreferredSize
 * all go through layout, which rewraps the text and then re-clamps the offset through
 * setScrollOffset, so the lines and the offset stay consistent with the current size. keyPressed
 * moves the offset one font height at a time, and paint draws the lines shifted up by it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Bloco de texto com quebra de linhas, focável. Quando o texto não cabe, cima e baixo o rolam e a
 * barra de rolagem opcional mostra a posição.
 */
public class Label extends Button
{
    private final TextLabel font;
    private final int marginX;
    private final int marginY;
    /**
     * Never null, because setText turns null into an empty string, which wrap turns into zero
     * lines.
     */
    private String text = "";
    private String[] lines = new String[0];
    /**
     * Pixels the text is shifted up, kept between 0 and the text height minus the label height.
     */
    private int scrollOffset;
    private OrientedPanel scrollBar;
    
    public Label(final BitmapFont font) {
        this(font, 0, 0);
    }
    
    /**
     * @param marginX, marginY Margens em volta do texto.
     */
    public Label(final BitmapFont font, final int marginX, final int marginY) {
        super(null, null);
        this.font = new TextLabel(font, null);
        this.marginX = marginX;
        this.marginY = marginY;
    }
    
    public final void setText(final String text) {
        this.text = (text == null) ? "" : text;
        this.layout(this.getWidth(), this.getHeight());
    }
    
    public final String getText() {
        return this.text;
    }
    
    public final void setScrollBar(final OrientedPanel scrollBar) {
        this.scrollBar = scrollBar;
        this.layout(this.getWidth(), this.getHeight());
    }
    
    public final void setScrollOffset(final int offset) {
        // The outer max wins when the text is shorter than the label, so the offset is then 0
        // rather than negative.
        this.scrollOffset = Math.max(0, Math.min(offset, this.getTextHeight() - this.getHeight()));
        if (this.scrollBar != null && this.getTextHeight() > 0) {
            // The bar gets the visible height, the offset and the total extent, which is never
            // less than the visible height.
            this.scrollBar.resizeBar(this.getHeight(), this.scrollOffset, Math.max(this.getHeight(), this.getTextHeight()));
        }
    }
    
    private final int getTextHeight() {
        return this.lines.length * this.font.getFont().getHeight() + 2 * this.marginY;
    }
    
    /**
     * Ocupa toda a largura oferecida, com a altura do texto.
     */
    public final Point getPreferredSize(final Point maxSize) {
        // Laying out with height 0 fills the lines for this width, which getTextHeight needs, and
        // runs a full layout of this label as a side effect.
        this.layout(maxSize.x, 0);
        return new Point(maxSize.x, this.getTextHeight());
    }
    
    public final void layout(final int width, final int height) {
        super.layout(width, height);
        // font is still null if layout runs before this constructor has assigned it, so there is
        // nothing to wrap yet.
        if (this.font == null) {
            return;
        }
        int textWidth = width - 2 * this.marginX;
        if (this.scrollBar != null) {
            // The bar takes its preferred width and the full height at the right edge, and the
            // text narrows by that width.
            this.scrollBar.setSize(this.scrollBar.getPreferredSize(this.size).x, height);
            this.scrollBar.setPosition(width - this.scrollBar.getWidth(), 0);
            textWidth -= this.scrollBar.getWidth();
        }
        this.lines = wrap(this.font.getFont(), this.text, textWidth);
        // Re-clamps the old offset against the new line count.
        this.setScrollOffset(this.scrollOffset);
    }
    
    /**
     * Quebra o texto em linhas de até width pixels, nas quebras de linha e nos espaços.
     */
    private static final String[] wrap(final BitmapFont font, final String text, final int width) {
        final Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int lastSpace = -1;
            // Grows the line one character at a time while it fits and no newline is reached,
            // remembering the last space seen.
            while (end < text.length() && text.charAt(end) != '\n' && font.getStringWidth(text.substring(start, end + 1)) <= width) {
                if (text.charAt(end) == ' ') {
                    lastSpace = end;
                }
                ++end;
            }
            // With 6-pixel characters and width 30, "ab cde" stops the loop at end 5, lastSpace 2
            // moves the break back, the line is "ab" and the next one starts at 3; a space at
            // start itself is not used, so it never yields an empty line.
            if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
                end = lastSpace;
            }
            else if (end == start && text.charAt(end) != '\n') {
                ++end;
            }
            lines.addElement(text.substring(start, end));
            // Exactly one space or newline after the break is skipped.
            start = (end < text.length() && (text.charAt(end) == '\n' || text.charAt(end) == ' ')) ? end + 1 : end;
        }
        final String[] array = new String[lines.size()];
        lines.copyInto(array);
        return array;
    }
    
    /**
     * Cima e baixo rolam o texto enquanto houver o que rolar.
     */
    protected final boolean keyPressed(final int key) {
        final int step = this.font.getFont().getHeight();
        final int old = this.scrollOffset;
        switch (key) {
            case 1: {
                this.setScrollOffset(this.scrollOffset - step);
                break;
            }
            case 6: {
                this.setScrollOffset(this.scrollOffset + step);
                break;
            }
        }
        // False when the offset was already at its limit or the key is neither 1 nor 6.
        return this.scrollOffset != old;
    }
    
    protected final void paint(final Graphics g) {
        final int height = this.font.getFont().getHeight();
        int y = position.y + this.marginY - this.scrollOffset;
        for (int i = 0; i < this.lines.length; ++i, y += height) {
            this.font.drawString(g, this.lines[i], position.x + this.marginX, y);
        }
        // The bar is drawn only while the text overflows the label.
        if (this.scrollBar != null && this.getTextHeight() > this.getHeight()) {
            this.scrollBar.draw(g);
        }
        if (this.hasFocus()) {
            // O foco aparece como um contorno na cor de foco dos itens.
            g.setColor(213858);
            g.drawRect(position.x, position.y, this.getWidth() - 1, this.getHeight() - 1);
        }
    }
}
