/*
 * Maps its one argument through one of four functions picked by kind; kinds 0 and 1 expect a Long,
 * other kinds a ShaderFamily.
 */
package com.selritix.ui.common;

import kotlin.jvm.functions.Function1;

public final class ShaderOrLongMapper implements Function1 {
    public final int kind;

    public ShaderOrLongMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0) {
        // Any kind above 2, and any negative kind, lands on familyDescription.
        switch (this.kind) {

            case 0:
                return ConfirmOverlayKt.onFrame((Long) p0);
            case 1:
                return ControllerFocusKt.awaitedFrame((Long) p0);
            case 2:
                return ShaderChainSectionKt.familyDisplayName((ShaderFamily) p0);
            default:
                return ShaderChainSectionKt.familyDescription((ShaderFamily) p0);

        }
    }
}
