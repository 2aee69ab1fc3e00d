/*
 * Shows one option from a fixed array in a button sized to fit the widest option, and steps
 * through the options on events from that button. The constructor measures every option, sizes the
 * box, makes this group the box's listener, adds the box to the panel and selects the starting
 * index. handleEvent does nothing while the box is disabled. Event type 7 or a key event with data
 * 5 moves forward, key data 2 moves back, and both ends wrap around.
 */
package unnamed;

/**
 * Caixa de seleção: a legenda (add) em cima e, embaixo, o botão com a opção escolhida. FIRE ou
 * direita passam à opção seguinte, esquerda volta à anterior.
 */
public class ChoiceGroup extends Panel implements Listener
{
    private final Button box;
    private final String[] options;
    private final int captionHeight;
    private int selectedIndex;
    
    public ChoiceGroup(final Button box, final BitmapFont font, final String[] options, final int selectedIndex) {
        super(4, new Layout((byte)0, 32));
        this.box = box;
        this.options = options;
        // Space kept above the box (font height plus 2), used only by getPreferredSize.
        this.captionHeight = font.getHeight() + 2;
        int width = 0;
        for (int i = 0; i < options.length; ++i) {
            width = Math.max(width, font.getStringWidth(options[i]));
        }
        // Fixed size: the widest option plus padding on each side, and one font line plus padding,
        // so switching options never resizes the box.
        box.setSize(width + 2 * box.getPadding(), font.getHeight() + box.getPadding());
        box.setListener(this);
        this.addItem(box);
        // The index is used directly on options, so an out-of-range starting index throws here.
        this.setSelectedIndex(selectedIndex);
    }
    
    public final void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.box.setText(this.options[selectedIndex], false);
    }
    
    public final int getSelectedIndex() {
        return this.selectedIndex;
    }
    
    public final void setEnabled(final boolean enabled) {
        this.box.setEnabled(enabled);
    }
    
    public final void handleEvent(final Event event) {
        if (!this.box.isEnabled()) {
            return;
        }
        int step = 0;
        if (event.type == 7) {
            step = 1;
        }
        else if (event.type == 2) {
            switch (((Integer)event.data).intValue()) {
                case 2: {
                    step = -1;
                    break;
                }
                case 5: {
                    step = 1;
                    break;
                }
            }
        }
        if (step != 0) {
            // Adding the length before the modulo keeps the result non-negative: with 3 options at
            // index 0, a step of -1 gives (0 - 1 + 3) % 3 = 2.
            this.setSelectedIndex((this.selectedIndex + step + this.options.length) % this.options.length);
        }
    }
    
    /**
     * Toda a largura, com a altura da legenda e do botão.
     */
    public final Point getPreferredSize(final Point maxSize) {
        return new Point(maxSize.x, this.captionHeight + this.box.getHeight());
    }
}
