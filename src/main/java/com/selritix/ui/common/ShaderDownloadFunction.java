package com.selritix.ui.common;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function2;

public final class ShaderDownloadFunction implements Function2 {
    public final int kind;
    public final MutableState progress;

    public ShaderDownloadFunction(MutableState progress, int kind) {
        this.kind = kind;
        this.progress = progress;
    }

    @Override
    public final Object invoke(Object p0, Object p1) {
        // Kind 0 takes two Long values and any other kind takes two Integer values, each into
        // this instance's own progress state.
        switch (this.kind) {

            case 0:
                return ShaderManagerSectionKt.onByteProgress(this.progress, (Long) p0, (Long) p1);
            default:
                return ShaderManagerSectionKt.onItemProgress(this.progress, (Integer) p0, (Integer) p1);

        }
    }
}
