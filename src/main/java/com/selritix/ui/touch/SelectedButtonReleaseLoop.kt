package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Consumes all pointer events; a press released without moving more than 8px
 * from where it went down clears the selected button.
 */
internal suspend fun AwaitPointerEventScope.selectedButtonReleaseLoop() {
    while (true) {
        val event = awaitPointerEvent()
        val downEvent = event.changes.firstOrNull { it.pressed }
        // Every change is consumed, so the controls underneath receive none of these events.
        event.changes.forEach { it.consume() }
        if (downEvent == null) continue

        val downPos = downEvent.position
        var longPressFired = false
        while (true) {
            val next = awaitPointerEvent()
            next.changes.forEach { it.consume() }

            // If the pressed pointer is absent from an event, the gesture ends as if released.
            val upChange = next.changes.firstOrNull { it.id == downEvent.id }
            if (upChange != null) {
                val upPos = upChange.position
                val dx = upPos.x - downPos.x
                val dy = upPos.y - downPos.y
                // 64 is 8px squared, which avoids a square root.
                if (dx * dx + dy * dy > 64f) {
                    // Once set, the flag stays set even if the finger returns within 8px.
                    longPressFired = true
                }
                if (upChange.pressed) continue
            }
            break
        }

        if (!longPressFired) {
            TouchControls.selectedButton.value = null
        }
    }
}
