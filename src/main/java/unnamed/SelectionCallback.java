package unnamed;

/**
 * Reads and sets whether a db2 item is selected.
 */
public interface SelectionCallback {
    boolean isSelected(db2 item);

    void setSelected(db2 item, boolean selected);
}
