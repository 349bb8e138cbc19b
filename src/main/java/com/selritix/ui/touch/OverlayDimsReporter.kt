/*
 * Publishes the overlay's pixel width and height to OverlayDims.last.
 */
package com.selritix.ui.touch

internal class OverlayDimsReporter(
    private val widthPx: Float,
    private val heightPx: Float
) {
    fun report() {
        OverlayDims.last = OverlayDims.Dims(widthPx, heightPx)
    }
}
