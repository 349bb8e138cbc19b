package com.selritix.runtime;

import unnamed.ButtonStyle;
import unnamed.StartCallback;

/**
 * One Runnable serves several posted actions, chosen by action. target must have the type cast in
 * the chosen branch.
 */
public final class IndexedRunnable implements Runnable {
    public final int action;
    public final Object target;

    public IndexedRunnable(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                MainActivityRuntime$Companion$start$3.onStopPosted((StartCallback) obj);
                return;
            case 1:
                MainActivityRuntime$Companion$startBios$3.runStopCallback((StartCallback) obj);
                return;
            // Any action other than 0 or 1 runs the load-state branch.
            default:
                MainActivityRuntime$loadState$1.invokeOnLoaded((ButtonStyle) obj);
                return;
        }
    }
}
