package unnamed;

/**
 * Caixa de marcação: o botão mostra "X" quando marcado, seguido do texto.
 */
final class InfoItem extends ChoiceGroup
{
    InfoItem(final Button box, final BitmapFont font, final String text, final boolean checked) {
        super(box, font, new String[] { " ", "X" }, checked ? 1 : 0);
        this.addItem(new Caption(font, text));
    }
    
    public final void setChecked(final boolean checked) {
        this.setSelectedIndex(checked ? 1 : 0);
    }
    
    public final boolean isChecked() {
        return this.getSelectedIndex() == 1;
    }
}
