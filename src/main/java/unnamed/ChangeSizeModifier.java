/*
 * Holds the settings for a size-change modifier: an alignment, a size function and an animation
 * spec, with clipping fixed at true. Two instances compare equal when all three fields are equal,
 * and hashCode combines the same fields in the same order, so the two methods stay consistent. The
 * clip value is a constant that feeds the hash and the text output but has no field, and every
 * field must be non-null because equals and hashCode dereference them.
 */
package unnamed;

import androidx.compose.animation.core.AnimationSpec;
import androidx.compose.ui.Alignment;

import kotlin.jvm.functions.Function1;

public final class ChangeSizeModifier {
    public final Alignment alignment;
    public final Function1 size;
    public final AnimationSpec animationSpec;

    public ChangeSizeModifier(Alignment alignment, Function1 size, AnimationSpec animationSpec) {
        this.alignment = alignment;
        this.size = size;
        this.animationSpec = animationSpec;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ChangeSizeModifier)) return false;
        ChangeSizeModifier that = (ChangeSizeModifier) other;
        if (!this.alignment.equals(that.alignment)) return false;
        if (!this.size.equals(that.size)) return false;
        if (!this.animationSpec.equals(that.animationSpec)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int h = alignment.hashCode();
        h = h * 31 + size.hashCode();
        h = h * 31 + animationSpec.hashCode();
        // Adds the constant clip flag last so the hash covers the same four values that toString
        // prints.
        h = h * 31 + Boolean.hashCode(true);
        return h;
    }

    @Override
    public final String toString() {
        return "ChangeSize(alignment=" + alignment + ", size=" + size + ", animationSpec=" + animationSpec + ", clip=true)";
    }
}
