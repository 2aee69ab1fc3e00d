package unnamed;

/**
 * Owner of an OptionMenu2: told when an entry is chosen and whenever the selection moves.
 */
public interface SelectionListener
{
    void handleSelect(OptionMenu2 menu, int menuId, int index);

    void updateFocus(OptionMenu2 menu, int menuId, int index);
}
