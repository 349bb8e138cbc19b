/*
 * Defers a change to the shared chain state: kind 0 calls toggleGroup and any other kind calls
 * toggleFamily, both with the stored enabled flag.
 */
package com.selritix.ui.common;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class ShaderChainSupplier implements Function0 {
    public final int kind;
    public final MutableState chainState;
    public final Object value;
    public final boolean enabled;

    public ShaderChainSupplier(MutableState chainState, Object value, boolean enabled, int kind) {
        this.kind = kind;
        this.chainState = chainState;
        this.value = value;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        // value must match kind, a ShaderGroup for 0 and a ShaderFamily otherwise, or the cast
        // throws ClassCastException on invoke.
        switch (this.kind) {
            case 0:
                return ShaderChainSectionKt.toggleGroup(this.chainState, (ShaderGroup) this.value, this.enabled);
            default:
                return ShaderChainSectionKt.toggleFamily(this.chainState, (ShaderFamily) this.value, this.enabled);
        }
    }
}
