/*
 * Holds the state of a suspended call to the owner's emit so that it can be resumed. invokeSuspend
 * stores the resumed result and sets the sign bit of label before calling emit again with itself
 * as the frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowEmitContinuation extends SuspendFrame {
    public FlowCollector savedFlow;
    public Object savedState;
    public Object result;
    public int label;
    public final FlowCollector owner;

    public FlowEmitContinuation(FlowCollector owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object state) {
        this.result = state;
        // The sign bit is the flag Kotlin coroutine frames use to mark a resumed call; the lower
        // bits keep the step number.
        this.label |= Integer.MIN_VALUE;
        return owner.emit(null, this);
    }
}
