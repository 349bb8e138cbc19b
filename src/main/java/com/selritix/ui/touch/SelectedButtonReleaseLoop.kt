/*
 * Handles one gesture at a time. It follows the first pressed pointer by id until that pointer
 * lifts or disappears. Presses from other pointers meanwhile are consumed but otherwise ignored.
 */
package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Consumes all pointer events; a press released without moving more than 8px
 * from where it went down clears the selected button.
 */
internal suspend fun AwaitPointerEventScope.selectedButtonReleaseLoop() {
    while (true) {
        val event = awaitPointerEvent()
        val downChange = event.changes.firstOrNull { it.pressed }
        event.changes.forEach { it.consume() }
        if (downChange == null) continue

        val downPos = downChange.position
        var moved = false
        while (true) {
            val next = awaitPointerEvent()
            next.changes.forEach { it.consume() }

            val upChange = next.changes.firstOrNull { it.id == downChange.id }
            if (upChange != null) {
                val upPos = upChange.position
                val dx = upPos.x - downPos.x
                val dy = upPos.y - downPos.y
                // Comparing squared distance to 64 avoids a square root. Once the threshold is
                // exceeded, moved stays true even if the finger comes back.
                if (dx * dx + dy * dy > 64f) {
                    moved = true
                }
                if (upChange.pressed) continue
            }
            // Reached on release, or when the tracked pointer is missing from an event, which also
            // ends the gesture.
            break
        }

        if (!moved) {
            TouchControls.selectedButton.value = null
        }
    }
}
