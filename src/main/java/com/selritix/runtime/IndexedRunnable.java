package com.selritix.runtime;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * One Runnable serves several posted actions, chosen by action. target must have the type cast in
 * the chosen branch.
 */
public final class IndexedRunnable implements Runnable {
    public final int action;
    public final Object target;

    public IndexedRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                StartVmTask.Companion.onStopPosted((Ref.LongRef) obj);
                return;
            case 1:
                StartBiosKt.onBiosStopPosted(MainActivityRuntime.Companion, ((Ref.LongRef) obj).element);
                return;
            // Any action other than 0 or 1 runs the load-state branch.
            default:
                ((Function0<?>) obj).invoke();
                return;
        }
    }
}
