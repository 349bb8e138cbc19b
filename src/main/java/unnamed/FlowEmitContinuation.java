package unnamed;

public final class FlowEmitContinuation extends SuspendFrame {
    public Emitter savedFlow;
    public Object savedState;
    public Object result;
    public int label;
    public final Emitter owner;

    public FlowEmitContinuation(Emitter owner, Completion completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object state) {
        this.result = state;
        // Setting the sign bit leaves the lower bits of label unchanged.
        this.label |= Integer.MIN_VALUE;
        // Emits a null value with this frame passed as the continuation.
        return owner.emit(null, this);
    }
}
