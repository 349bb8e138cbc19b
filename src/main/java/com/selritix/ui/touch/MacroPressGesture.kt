package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

// Macros fire on each press and release edge; there is no tap-to-hold latch here.
internal suspend fun AwaitPointerEventScope.macroPressGesture(macroId: TouchButtonId) {
    try { while (true) {
        // Only the first change of each event is checked, so the macro follows one pointer at a
        // time.
        val id = awaitFirstPressed().id
        TouchControls.fireMacro(macroId, "touch", true) { keycode, pressed -> sendDigital(keycode, pressed) }
        TouchControls.noteTouchInteraction()
        // Hold until the pointer is no longer reported as pressed, then fire the release edge.
        while (true) {
            // A missing change for this id also counts as released, so a vanished pointer still
            // gets its release edge.
            val released = awaitPointerEvent().changes.firstOrNull { it.id == id }?.pressed != true
            if (released) break
        }
        TouchControls.fireMacro(macroId, "touch", false) { keycode, pressed -> sendDigital(keycode, pressed) }
    } } finally {
        // A cancelled gesture releases a held macro; fireMacro ignores it when none is held.
        TouchControls.fireMacro(macroId, "touch", false) { keycode, pressed -> sendDigital(keycode, pressed) }
    }
}

/** Waits for an event whose first change goes down and returns that change. */
private suspend inline fun AwaitPointerEventScope.awaitFirstPressed(): PointerInputChange {
    var first: PointerInputChange? = null
    lateinit var downChange: PointerInputChange
    while (first == null) {
        awaitPointerEvent().changes.firstOrNull()
            ?.let { if (it.pressed && !it.previousPressed) { downChange = it; first = it } }
    }
    return downChange
}
