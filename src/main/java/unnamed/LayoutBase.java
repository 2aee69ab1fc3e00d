package unnamed;

/**
 * Disposição dos itens de um painel. Painéis sem disposição deixam os itens onde foram postos.
 */
public abstract class LayoutBase
{
    /**
     * Posiciona e dimensiona os itens do painel na área dada. Devolve o tamanho que eles ocupam.
     */
    protected abstract Point arrange(final Panel panel, final int width, final int height);
    
    /**
     * Dispõe os itens no tamanho do painel e guarda o tamanho do conteúdo, usado na rolagem.
     */
    public final void layout(final Panel panel, final int width, final int height) {
        panel.setContentSize(this.arrange(panel, width, height));
    }
    
    public final Point getPreferredSize(final Panel panel, final Point maxSize) {
        return this.arrange(panel, maxSize.x, maxSize.y);
    }
    
    /**
     * Guarda a região pedida para o item. Só as disposições por região a usam.
     */
    public void addConstraint(final Banner item, final Object constraint) {
    }
    
    /**
     * Tamanho que o item pede dentro do limite dado; desenhos simples pedem o tamanho atual.
     */
    protected static final Point getPreferredSize(final Banner item, final Point maxSize) {
        if (item instanceof Button) {
            return ((Button)item).getPreferredSize(maxSize);
        }
        if (item instanceof Panel) {
            return ((Panel)item).getPreferredSize(maxSize);
        }
        return new Point(item.getSize());
    }
}
