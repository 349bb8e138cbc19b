/*
 * Defers one of two AchievementsScreenKt calls, each given the stored callback and filter; kind 0
 * selects applyScreenFilter when invoked.
 */
package com.selritix.ui.achievements;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class AchievementsScreenSupplier implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final AchFilter filter;

    public AchievementsScreenSupplier(Function1 callback, AchFilter filter, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.filter = filter;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AchievementsScreenKt.applyScreenFilter(this.callback, this.filter);
            // Every kind other than 0, negatives included, falls through to applyToastFilter.
            default:
                return AchievementsScreenKt.applyToastFilter(this.callback, this.filter);
        }
    }
}
