/*
 * Turns touches on one stick area into a thumb offset and normalised axes, then into held codes
 * via computeStickEmit and applyStickDiff. The first pressed pointer owns the stick by id until it
 * lifts or vanishes. On each event the offset from the origin is clamped to capPx, scaled to -1..1
 * and passed through the per-stick swap and invert mappings.
 */
package com.selritix.ui.touch

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import com.selritix.input.ControllerMappings

/**
 * The pointer-event consumer for a stick: tracks the active drag pointer, keeps the
 * thumb within capPx of the origin and emits the mapped stick state.
 * When the loop ends (e.g. on cancellation), `finally` releases all held stick codes
 * and resets the stick state.
 */
internal suspend fun AwaitPointerEventScope.stickDragLoop(
    thumb: MutableState<Offset?>,
    origin: MutableState<Offset?>,
    baseShift: MutableState<Offset?>,
    lastEmit: MutableState<StickEmit>,
    codes: StickCodes,
    capPx: Float,
    cfg: TouchButtonCfg
) {
    // While this is null, any pressed pointer can claim the stick.
    var trackedId: PointerId? = null
    try {
        while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull {
                if (trackedId == null) it.pressed else it.id == trackedId
            }
            // The tracked pointer is absent from this event, so it is handled like a lift: the
            // stick is reset and any held codes are released.
            if (change == null) {
                if (trackedId != null) {
                    thumb.value = Offset.Zero
                    origin.value = null
                    baseShift.value = Offset.Zero
                    trackedId = null
                    if (lastEmit.value.any()) {
                        releaseStick(codes, lastEmit.value)
                        lastEmit.value = StickEmit()
                    }
                }
                continue
            }
            val pos = change.position
            if (!change.pressed) {
                thumb.value = Offset.Zero
                origin.value = null
                baseShift.value = Offset.Zero
                trackedId = null
                if (lastEmit.value.any()) {
                    releaseStick(codes, lastEmit.value)
                    lastEmit.value = StickEmit()
                }
                continue
            }
            // Latch the id so that later events follow only this finger, even if other fingers
            // press.
            if (trackedId == null) trackedId = change.id
            val w = size.width / 2f
            val h = size.height / 2f
            // The origin is set once per drag; a null origin marks a new touch.
            if (origin.value == null) {
                if (TouchControls.floatingStick.value) {
                    // Floating stick: origin follows the first touch, kept capPx away from the edges
                    val clampedW = if (size.width - capPx < capPx) capPx else size.width - capPx
                    val clampedH = if (size.height - capPx < capPx) capPx else size.height - capPx
                    val newOrigin = Offset(
                        pos.x.coerceIn(capPx, clampedW),
                        pos.y.coerceIn(capPx, clampedH)
                    )
                    origin.value = newOrigin
                    val newBase = Offset(newOrigin.x - w, newOrigin.y - h)
                    baseShift.value = newBase
                } else {
                    origin.value = Offset(w, h)
                    baseShift.value = Offset.Zero
                }
            }
            val orig = origin.value!!
            var dx = pos.x - orig.x
            var dy = pos.y - orig.y
            val mag = Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
            // Scales the vector down to the cap while keeping its direction. For example, capPx 80
            // and offset (120, 160) give magnitude 200 and scale 0.4, so the result is (48, 64).
            val clampScale = if (mag > capPx) capPx / mag else 1f
            dx *= clampScale; dy *= clampScale
            thumb.value = Offset(dx, dy)
            var nx = (dx / capPx).coerceIn(-1f, 1f)
            var ny = (dy / capPx).coerceIn(-1f, 1f)
            val isLeft = cfg.id == TouchButtonId.L_STICK
            val cm = ControllerMappings
            // The swap comes before inversion, so the invert flags act on the swapped axes.
            if (cm.stickSwapXY(isLeft)) {
                val t = nx; nx = ny; ny = t
            }
            val flippedX = cm.stickInvertX(isLeft)
            if (flippedX) nx = -nx
            if (cm.stickInvertY(isLeft)) ny = -ny
            val next = computeStickEmit(nx, ny, isLeft)
            // Codes change only when the emitted state differs, so applyStickDiff can work from
            // the previous state.
            if (next != lastEmit.value) {
                applyStickDiff(codes, lastEmit.value, next)
                lastEmit.value = next
            }
        }
    } finally {
        // This also runs when the coroutine is cancelled, so no code stays held.
        releaseStick(codes, lastEmit.value)
        lastEmit.value = StickEmit()
        thumb.value = Offset.Zero
        origin.value = null
        baseShift.value = Offset.Zero
    }
}
