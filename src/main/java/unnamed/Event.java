package unnamed;

/**
 * Evento dos componentes da área online: tipo, componente de origem e dado opcional. Os ouvintes
 * do componente recebem o evento um a um até que um deles o consuma.
 */
public class Event
{
    public final int type;
    public final Banner source;
    public final Object data;
    private boolean consumed;
    
    public Event(final int type, final Banner source, final Object data) {
        this.type = type;
        this.source = source;
        this.data = data;
    }
    
    public final void consume() {
        this.consumed = true;
    }
    
    public final boolean isConsumed() {
        return this.consumed;
    }
}
