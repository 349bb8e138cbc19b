package com.selritix.ui.touch

import kotlinx.coroutines.delay

/**
 * visMode is in seconds; 3 hides the overlay after 3000 ms, unless the coroutine is cancelled
 * first.
 */
internal val HideOverlayAfterDelay: suspend (Int) -> Unit = { visMode ->
    delay(visMode * 1000L)
    TouchControls.visible.value = false
}
