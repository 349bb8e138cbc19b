/*
 * Holds one layout slot: its owner, two untyped values, a mutable index and a cached measurement
 * that starts out null.
 */
package unnamed;

public final class LayoutSlot {
    public final LayoutOwner owner;
    public final Object first;
    public final Object second;
    public int index;
    public Measurement cached;

    public LayoutSlot(LayoutOwner owner, int index, Object first, Object second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.index = index;
    }
}
