/*
 * Runs one of three deferred actions chosen by the action code fixed at construction, casting the
 * stored target to the type that code expects.
 */
package com.selritix.runtime;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class IndexedRunnable implements Runnable {
    public final int action;
    public final Object target;

    public IndexedRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                StartVmTask.Companion.onStopPosted((Ref.LongRef) this.target);
                return;
            case 1:
                StartBiosKt.onBiosStopPosted(MainActivityRuntime.Companion, ((Ref.LongRef) this.target).element);
                return;
            // Any code other than 0 or 1 treats target as a Function0, so a LongRef target here
            // throws ClassCastException.
            default:
                ((Function0<?>) this.target).invoke();
                return;
        }
    }
}
