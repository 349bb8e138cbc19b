package com.selritix.runtime;

import unnamed.Callback1;
import unnamed.ComposeScope;

public final class MainActivityComposeCallback implements Callback1 {

    @Override
    public final Object invoke(Object arg) {
        // The argument must be a ComposeScope, or the cast throws ClassCastException.
        return ComposableSingletons$MainActivityRuntimeKt$lambda$915963459$1$5$1.onToolbarTap((ComposeScope) arg);
    }
}
