package unnamed;

/**
 * Owner of an ScrollMenu: told when an entry is chosen and whenever the selection moves.
 */
public interface SelectionListener
{
    void handleSelect(ScrollMenu menu, int menuId, int index);

    void updateFocus(ScrollMenu menu, int menuId, int index);
}
