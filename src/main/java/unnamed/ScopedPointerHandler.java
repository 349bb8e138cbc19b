/*
 * Handles pointer input by running a cc0 block, built from the pointer scope, scope and handler,
 * inside coroutineScope. The call therefore finishes only after every child coroutine started in
 * that block has finished. A failure in one child cancels the others.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;
import androidx.compose.ui.input.pointer.PointerInputScope;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.CoroutineScopeKt;

public final class ScopedPointerHandler implements PointerInputEventHandler {
    public final wt3 scope;
    public final yu3 handler;

    public ScopedPointerHandler(wt3 scope, yu3 handler) {
        this.scope = scope;
        this.handler = handler;
    }

    @Override
    public final Object invoke(PointerInputScope pointerScope, Continuation continuation) {
        Object obj = CoroutineScopeKt.coroutineScope(new cc0(pointerScope, this.scope, this.handler, null), continuation);
        // The suspension marker must pass through unchanged so the caller suspends; any finished
        // result becomes Unit.INSTANCE.
        return obj == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? obj : Unit.INSTANCE;
    }
}
