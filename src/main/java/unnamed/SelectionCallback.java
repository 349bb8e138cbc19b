package unnamed;

/**
 * Reads and sets whether a MenuModel item is selected.
 */
public interface SelectionCallback {
    boolean isSelected(MenuModel item);

    void setSelected(MenuModel item, boolean selected);
}
