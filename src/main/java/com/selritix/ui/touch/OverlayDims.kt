package com.selritix.ui.touch

/** Last known size of the full-screen overlay, in view pixels. */
internal object OverlayDims {
    data class Dims(val widthPx: Float, val heightPx: Float)
    /**
     * Volatile so writes from one thread are visible on others; null until first set.
     */
    @Volatile var last: Dims? = null
}
