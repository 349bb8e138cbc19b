/*
 * Wraps a Compose horizontal alignment so it can serve as an l92. Equality and hashing go only by
 * the wrapped alignment, so two wrappers of equal alignments are interchangeable as keys.
 */
package unnamed;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.BiasAlignment;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.internal.Intrinsics;

public final class HorizontalCrossAxisAlignment extends l92 {
    public final Alignment.Horizontal horizontal;

    public HorizontalCrossAxisAlignment(BiasAlignment.Horizontal horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public final int j(int space, int size, LayoutDirection direction) {
        // j receives space before size, but align takes size first, so the order is swapped here.
        // In a left-to-right layout, Start places size 40 in space 100 at 0, and End places it at
        // 60.
        return this.horizontal.align(size, space, direction);
    }

    @Override
    public final String toString() {
        return "HorizontalCrossAxisAlignment(horizontal=" + this.horizontal + ')';
    }

    @Override
    public final int hashCode() {
        return this.horizontal.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HorizontalCrossAxisAlignment)) {
            return false;
        }
        HorizontalCrossAxisAlignment horizontalCrossAxisAlignment = (HorizontalCrossAxisAlignment) obj;
        return Intrinsics.areEqual(this.horizontal, horizontalCrossAxisAlignment.horizontal);
    }
}
