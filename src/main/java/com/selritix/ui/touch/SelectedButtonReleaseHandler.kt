package com.selritix.ui.touch

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer handler that consumes all pointer events; a tap that does not drag
 * clears the selected button.
 */
internal object SelectedButtonReleaseHandler : PointerInputEventHandler {
    /**
     * This object holds no state, so one instance serves every use; the loop runs until cancelled.
     */
    override suspend operator fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            selectedButtonReleaseLoop()
        }
    }
}
