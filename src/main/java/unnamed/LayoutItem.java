/*
 * Holds an index, a list, and start and end anchors and values that begin as null for other code
 * to set. A tells whether this object is an element of its own list. Since equals is not
 * overridden, that match is by identity.
 */
package unnamed;

import androidx.compose.ui.semantics.ScrollAxisRange;

import java.util.ArrayList;
import java.util.List;

public final class LayoutItem implements fp2 {
    public final int index;
    public final List items;
    public ScrollAxisRange startAnchor;
    public ScrollAxisRange endAnchor;
    public Float startValue;
    public Float endValue;

    public LayoutItem(int index, ArrayList arrayList) {
        this.index = index;
        this.items = arrayList;
        this.startValue = null;
        this.endValue = null;
        this.startAnchor = null;
        this.endAnchor = null;
    }

    @Override
    public final boolean A() {
        return this.items.contains(this);
    }
}
