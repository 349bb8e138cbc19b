package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToDown

/**
 * Button press gesture: either latching (tap-to-hold toggles the latch on each press) or momentary
 * (digital press on down, digital release once the pointer is no longer pressed) for [keycode].
 */
internal suspend fun AwaitPointerEventScope.pressGesture(
    tapToHold: Boolean,
    onPressedChange: (Boolean) -> Unit,
    latched: MutableState<Boolean>,
    keycode: Int,
) {
    var down = false
    try { while (true) {
        // Each call consumes one event; events without a matching down change just loop again.
        val id = awaitPressedId() ?: continue
        TouchControls.noteTouchInteraction()

        if (tapToHold) {
            // Every press flips the latch: the first tap holds the key down, the next releases it.
            latched.value = !latched.value
            onPressedChange(latched.value)
            sendDigital(keycode, latched.value)
            // wait for the pointer's release without touching the press edge
            while (awaitPointerEvent().changes.firstOrNull { it.id == id }?.pressed == true) { /* hold */ }
        } else {
            onPressedChange(true)
            sendDigital(keycode, true)
            down = true
            while (true) {
                // Release once the pointer is no longer reported as pressed.
                if (awaitPointerEvent().changes.firstOrNull { it.id == id }?.pressed != true) break
            }
            // Runs even when the pointer vanishes from events; a cancelled gesture releases in finally.
            down = false
            onPressedChange(false)
            sendDigital(keycode, false)
        }
    } } finally {
        // Cancelled while held (hidden, edit mode, key change): release, and drop a latch.
        if (down || latched.value) {
            latched.value = false
            onPressedChange(false)
            sendDigital(keycode, false)
        }
    }
}

/** Awaits one event and returns the id of its first change matching the down check, if any. */
private suspend inline fun AwaitPointerEventScope.awaitPressedId(): PointerId? {
    val down = awaitPointerEvent().changes.firstOrNull { it.changedToDown() }
    return down?.id
}
