/*
 * Runs until cancelled, scrolling the grid each frame by the controller's velocity times a fixed
 * speed and the elapsed frame time.
 */
package com.selritix.ui.home

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.abs

// Scrolls the grid every frame according to the controller's scroll velocity.
internal suspend fun scrollVelocityLoop(
    density: Density,
    gridState: LazyGridState,
) {
    var lastFrameTime = withFrameNanos { it }
    while (true) {
        val frameTime = withFrameNanos { it }
        // Elapsed time is capped at 50 ms, so a stalled frame cannot cause a big jump; a 16 ms
        // frame at velocity 1 scrolls about 24 dp.
        val dt = (frameTime - lastFrameTime).coerceAtMost(50_000_000L) / 1_000_000_000f
        val velocity = HomeInputController.scrollVelocity.floatValue
        if (abs(velocity) > 0.08f) {
            val speedPx = with(density) { 1500.dp.toPx() }
            gridState.scrollBy(velocity * speedPx * dt)
        }
        lastFrameTime = frameTime
    }
}
