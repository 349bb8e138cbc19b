/*
 * Handles pointer input on the emulator surface. Every press notifies the touch controls, and a
 * long press toggles the toolbar when no game is active.
 */
package com.selritix.runtime

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.selritix.EmuState
import com.selritix.ui.WindowImpl
import com.selritix.ui.touch.TouchControls

/**
 * The object holds no state, so one shared instance serves as the surface's pointerInput handler.
 */
object ToolbarTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // onPress fires on each press-down, before any long-press decision.
        detectTapGestures(
            onLongPress = { onToolbarTap(it) },
            onPress = { TouchControls.onSurfaceTouched() },
        )
    }

    // Toggles the toolbar only while no game is running or paused.
    @JvmName("onToolbarTap")
    internal fun onToolbarTap(tap: Offset) {
        // Any state other than RUNNING or PAUSED, for example STOPPED, lets the long press flip
        // the toolbar.
        if (MainActivityRuntime.eState.value != EmuState.RUNNING && MainActivityRuntime.eState.value != EmuState.PAUSED) {
            WindowImpl.toolbarVisible.value = !WindowImpl.toolbarVisible.value
        }
    }
}
