package com.selritix.ui.achievements;

import unnamed.ButtonStyle;
import unnamed.Callback1;

/**
 * kind picks which filter is applied to callback and filter: 0 gives the screen filter, any other
 * value the toast filter.
 */
public final class AchievementsScreenSupplier implements ButtonStyle {
    public final int kind;
    public final Callback1 callback;
    public final AchFilter filter;

    public AchievementsScreenSupplier(Callback1 callback, AchFilter filter, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.filter = filter;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AchievementsScreenKt.applyScreenFilter(this.callback, this.filter);
            default:
                return AchievementsScreenKt.applyToastFilter(this.callback, this.filter);
        }
    }
}
