/*
 * Captures every argument of one ld2.a call so that the composition can replay it. invoke takes a
 * Composer and an Integer, then calls ld2.a again with the stored arguments, that Composer and a
 * change mask derived from flags, and returns Unit. All fields are final, so each replay passes
 * exactly the values the lambda was built with.
 */
package unnamed;

import androidx.compose.material3.ModalBottomSheetProperties;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.Shape;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class SheetRecomposeLambda implements Function2 {

    public final Function0 onDismiss;

    public final Modifier modifier;

    public final ni3 sheetState;

    public final float maxWidth;

    public final boolean enabled;

    public final Shape shape;

    /**
     * The three colors are packed Compose color values held as long.
     */
    public final long containerColor;

    public final long contentColor;

    public final long scrimColor;

    public final Function2 dragHandle;

    public final Function2 insets;

    public final ModalBottomSheetProperties properties;

    public final z50 content;

    /**
     * The change mask of the captured call; the step in invoke turns it into the replay mask.
     */
    public final int flags;

    public SheetRecomposeLambda(final Function0 onDismiss, final Modifier modifier, final ni3 sheetState, final float maxWidth, final boolean enabled, final Shape shape, final long containerColor, final long contentColor, final long scrimColor, final Function2 dragHandle, final Function2 insets, final ModalBottomSheetProperties properties, final z50 content, final int flags) {
        this.onDismiss = onDismiss;
        this.modifier = modifier;
        this.sheetState = sheetState;
        this.maxWidth = maxWidth;
        this.enabled = enabled;
        this.shape = shape;
        this.containerColor = containerColor;
        this.contentColor = contentColor;
        this.scrimColor = scrimColor;
        this.dragHandle = dragHandle;
        this.insets = insets;
        this.properties = properties;
        this.content = content;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        // o must be a Composer and o2 a non-null Integer. The Integer is unboxed but its value is
        // not passed on.
        final Composer composer = (Composer)o;
        ((Integer)o2).intValue();
        // The caller's change flags, with the force bit set, as every replay of a restart scope passes them.
        final int changed = mj1.P(this.flags | 1);
        ld2.a(this.onDismiss, this.modifier, this.sheetState, this.maxWidth, this.enabled, this.shape, this.containerColor, this.contentColor, this.scrimColor, this.dragHandle, this.insets, this.properties, this.content, composer, changed);
        return Unit.INSTANCE;
    }
}
