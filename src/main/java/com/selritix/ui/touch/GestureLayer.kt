/*
 * Turns one-finger swipes and double-taps on a full-screen invisible Box into pad codes sent
 * through PadRouter as the "gesture" source. Settings are read from TouchControls during
 * composition and become keys of the pointerInput block. The block tracks only the first pressed
 * pointer. It classifies a swipe while the pointer moves and a tap when it lifts. Swipes and plain
 * double-taps send a short press and release, while hold mode keeps the double-tap code pressed
 * until the next double-tap.
 */
package com.selritix.ui.touch

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.selritix.input.PadRouter
import com.selritix.runtime.MainActivityRuntime
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.min

/**
 * Full-screen invisible gesture layer that turns swipes and double-taps into pad button
 * presses.
 *
 * [viewWidthPx] / [viewHeightPx] are the layer's size in pixels; the swipe threshold is a
 * fraction of the shorter one.
 */
@Composable
fun GestureLayer(viewWidthPx: Float, viewHeightPx: Float) {
    val cfg = TouchControls
    // Returning before the Box emits nothing, so a disabled or unmeasured layer takes no touches.
    if (!cfg.gestureEnabled.value || viewWidthPx <= 0f || viewHeightPx <= 0f) return

    val up = cfg.gestureSwipeUp.intValue
    val down = cfg.gestureSwipeDown.intValue
    val left = cfg.gestureSwipeLeft.intValue
    val right = cfg.gestureSwipeRight.intValue
    val dtap = cfg.gestureDoubleTap.intValue
    val holdMode = cfg.gestureDoubleTapHold.value
    // Swipe distance threshold = fraction of the shorter screen edge.
    val sensitivity = cfg.gestureSwipeSensitivity.floatValue
    // A code of 0 means unassigned, and pulse and toggleLatch both ignore it; with nothing
    // assigned the layer is left out entirely.
    if (up == 0 && down == 0 && left == 0 && right == 0 && dtap == 0) return

    val density = LocalDensity.current
    val tapSlop = with(density) { 18.dp.toPx() }
    // Example: a 1080x2340 px view with sensitivity 0.2 gives a threshold of 216 px, compared
    // against the straight-line distance from the down point.
    val threshold = min(viewWidthPx, viewHeightPx) * sensitivity

    // Any key change restarts the block; the code it latched is released first.
    val gestureModifier = Modifier.pointerInput(
        up, down, left, right, dtap, holdMode,
        sensitivity, viewWidthPx, viewHeightPx,
    ) {
        // This gesture state lives inside the block, so a key change that restarts the block
        // resets it.
        var pointer: PointerId? = null
        var downTime = 0L
        var downPos = Offset.Zero
        var swiped = false
        var lastTapPos = Offset.Zero
        var lastTapTime = 0L
        // Code currently held down by a double-tap toggle, 0 when none.
        var latched = 0

        /** Fire-and-forget press+release of [code]; a key another source holds stays held. */
        fun pulse(code: Int) {
            if (code == 0) return
            if (MainActivityRuntime.instance != null) {
                // Sleeping on a separate thread keeps the 40 ms hold from stalling pointer
                // handling. Without a MainActivityRuntime instance nothing is sent, but the touch
                // is still recorded.
                thread(name = "selritix-gesture-pulse") {
                    try {
                        PadRouter.send("gesture", code, true)
                        Thread.sleep(40)
                        PadRouter.send("gesture", code, false)
                    } catch (_: Throwable) {}
                }
            }
            TouchControls.noteTouchInteraction()
        }

        /** Holds [code] down until it is toggled again; another latched code is released first. */
        fun toggleLatch(code: Int) {
            if (code == 0) return
            try {
                // Example: with 5 latched, a double-tap on 5 releases it; with code 7 instead, 5
                // is released and then 7 pressed. If a send throws, latched may keep its old
                // value.
                val cur = latched
                if (cur == code) {
                    PadRouter.send("gesture", code, false)
                    latched = 0
                } else {
                    if (cur != 0) PadRouter.send("gesture", cur, false)
                    PadRouter.send("gesture", code, true)
                    latched = code
                }
            } catch (_: Throwable) {}
            TouchControls.noteTouchInteraction()
        }

        try { awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                for (change in event.changes) {
                    // Only a fresh press, pressed now but not before, starts tracking; the
                    // continue keeps that down event from also being classified.
                    if (pointer == null) {
                        if (change.pressed && !change.previousPressed) {
                            pointer = change.id
                            downTime = change.uptimeMillis
                            downPos = change.position
                            swiped = false
                        }
                        continue
                    }
                    // Extra fingers are ignored until the tracked one lifts.
                    if (change.id != pointer) continue
                    val delta = change.position - downPos
                    if (change.pressed) {
                        // Fire a swipe once per gesture.
                        if (!swiped && delta.getDistance() >= threshold) {
                            swiped = true
                            // The dominant axis decides, and a tie goes horizontal. Example: delta
                            // (30, -200) has the larger y, and y is negative because screen y
                            // grows downward, so up fires.
                            val code = if (abs(delta.x) >= abs(delta.y)) {
                                if (delta.x > 0f) right else left
                            } else {
                                if (delta.y > 0f) down else up
                            }
                            pulse(code)
                        }
                    } else {
                        pointer = null
                        // A lift counts as a tap only if no swipe fired and the finger ended
                        // within 18 dp of where it went down.
                        if (!swiped && delta.getDistance() <= tapSlop) {
                            // Timing is measured from press to press: the second press must start
                            // within the double-tap timeout of the first tap's press and within
                            // tapSlop of its position.
                            val isDoubleTap = dtap != 0 && lastTapTime != 0L &&
                                downTime - lastTapTime <= viewConfiguration.doubleTapTimeoutMillis &&
                                (downPos - lastTapPos).getDistance() <= tapSlop
                            if (isDoubleTap) {
                                if (holdMode) toggleLatch(dtap) else pulse(dtap)
                                // Clearing the time makes a third tap start a new pair instead of
                                // pairing with the second tap.
                                lastTapTime = 0L
                            } else {
                                lastTapTime = downTime
                                lastTapPos = downPos
                            }
                        }
                    }
                }
            }
        } } finally {
            // Runs when the block is cancelled by a key change or by leaving composition, so a
            // latched code is not left pressed.
            if (latched != 0) runCatching { PadRouter.send("gesture", latched, false) }
        }
    }
    Box(modifier = gestureModifier.fillMaxSize())
}
