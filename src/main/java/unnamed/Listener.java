package unnamed;

/**
 * Recebe os eventos dos componentes em que foi registrado.
 */
public interface Listener
{
    public void handleEvent(final Event event);
}
