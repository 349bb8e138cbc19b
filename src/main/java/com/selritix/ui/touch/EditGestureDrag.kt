package com.selritix.ui.touch

import androidx.compose.foundation.gestures.PressGestureScope
import androidx.compose.ui.geometry.Offset

/**
 * Edit-mode press on a button: selects it and, once the press is released, snaps it to the grid
 * when grid snap is on.
 */
internal suspend fun editGestureDrag(scope: PressGestureScope, offset: Offset, cfg: TouchButtonCfg) {
    // Selection happens on press, before the release result is known, so a cancelled press still
    // selects.
    TouchControls.selectedButton.value = cfg.id
    val released = scope.tryAwaitRelease()
    val d = OverlayDims.last
    if (released) {
        if (TouchControls.gridSnap.value && d != null) {
            // One grid cell is 1/24 of the overlay width.
            val grid = d.widthPx / 24f
            // Both axes use the width-based cell; a 1200 px wide overlay gives 50 px cells
            // vertically too.
            TouchControls.updateButton(cfg.id) { snapButton(d, grid, it) }
        }
    }
}

/** Snaps the button's position fractions to the grid. */
internal fun snapButton(d: OverlayDims.Dims, grid: Float, b: TouchButtonCfg): TouchButtonCfg =
    b.copy(
        normX = snapFracToGrid(b.normX, d.widthPx, grid),
        normY = snapFracToGrid(b.normY, d.heightPx, grid),
    )
