package com.selritix.ui.touch

import kotlinx.coroutines.delay

/**
 * Takes seconds; 3 hides the overlay after 3000 ms, unless the coroutine is cancelled
 * first.
 */
internal val HideOverlayAfterDelay: suspend (Int) -> Unit = { seconds ->
    delay(seconds * 1000L)
    TouchControls.visible.value = false
}
