package com.selritix.ui.common

import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Visible focus affordance for pad-driven tabs: a crisp accent ring plus a faint
// translucent halo.
private val FocusRingColor = Color(0xFF3DA5FF)

/**
 * Border-style focus ring drawn *around* the modified composable while it or one
 * of its descendants has focus.
 */
fun Modifier.padFocusRing(
    shape: Shape = RoundedCornerShape(14.dp),
    width: Dp = 2.5.dp,
): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    // Checking hasFocus keeps the ring while a descendant holds focus.
    this
        .onFocusChanged { focused = it.isFocused || it.hasFocus }
        .then(
            if (focused) {
                // The halo is 2dp wider at 30% alpha, e.g. 4.5dp behind the default 2.5dp ring.
                Modifier
                    .border(width + 2.dp, FocusRingColor.copy(alpha = 0.3f), shape)
                    .border(width, FocusRingColor, shape)
            } else {
                Modifier
            }
        )
}

/**
 * Attaches a focus requester that requests focus once the first frames have been
 * drawn and again whenever [keys] change.
 */
@Composable
fun Modifier.initialPadFocus(vararg keys: Any?): Modifier =
    this.focusRequester(rememberInitialFocusRequester(*keys))

/** Frame callback of [rememberInitialFocusRequester]: it only waits for the frame. */
fun awaitedFrame(frameNanos: Long): Long = frameNanos

@Composable
fun rememberInitialFocusRequester(vararg keys: Any?): FocusRequester {
    val requester = remember { FocusRequester() }
    // Each call builds a new vararg array, and arrays compare by identity, so the keys become a
    // list to restart only when a value changes. No keys gives a one-time Unit key.
    LaunchedEffect(if (keys.isEmpty()) Unit else keys.toList()) {
        // Re-request across a few frames until a request succeeds.
        repeat(6) {
            withFrameNanos(::awaitedFrame)
            // A request that throws before the node is attached, or that does not take focus, is
            // retried next frame. After six frames it gives up.
            if (runCatching { requester.requestFocus() }.getOrDefault(false)) return@LaunchedEffect
        }
    }
    return requester
}
