/*
 * Turns the stick's configured size into a pixel travel cap, then runs the drag loop on the shared
 * stick state.
 */
package com.selritix.ui.touch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

/**
 * The pointer-input handler for a virtual stick. Delegates to `stickDragLoop`
 * for the actual pointer event consumption and emit logic.
 */
internal class StickDragHandler(
    private val density: Density,
    private val cfg: TouchButtonCfg,
    private val thumb: MutableState<Offset?>,
    private val origin: MutableState<Offset?>,
    private val baseShift: MutableState<Offset?>,
    private val lastEmit: MutableState<StickEmit>,
    private val codes: StickCodes
) : PointerInputEventHandler {
    override suspend operator fun PointerInputScope.invoke() {
        // The cap is 66% of the radius. For example, a 120dp stick at density 2 gives 60dp, then
        // 120px, then 79.2px.
        val capPx = with(density) { (cfg.sizeDp.dp / 2f).toPx() } * 0.66f
        awaitPointerEventScope {
            stickDragLoop(thumb, origin, baseShift, lastEmit, codes, capPx, cfg)
        }
    }
}
