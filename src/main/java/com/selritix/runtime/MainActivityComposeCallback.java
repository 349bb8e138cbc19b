package com.selritix.runtime;

import androidx.compose.ui.geometry.Offset;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainActivityComposeCallback implements Function1 {

    @Override
    public final Object invoke(Object arg) {
        // The argument must be an Offset, or the cast throws ClassCastException.
        ToolbarTapHandler.INSTANCE.onToolbarTap(((Offset) arg).getPackedValue());
        return Unit.INSTANCE;
    }
}
