/*
 * Shows the single pending GlobalConfirm request as a modal panel with a Cancel button and a
 * confirm button, and draws nothing when no request is pending. A frame loop moves focus to the
 * confirm button once it can take focus, so a gamepad press lands on it. The buttons and the
 * panel's own dismissal call back into GlobalConfirm, which clears the request and then runs its
 * callback.
 */
package com.selritix.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.navigation.ModalPanel

/**
 * One requester at file level, attached to the confirm button of whichever request is shown.
 */
private val confirmFocus = FocusRequester()

/** Frame callback of the overlay: moves focus to the confirm button; false until it is placed. */
fun onFrame(frameNanos: Long): Boolean = runCatching { confirmFocus.requestFocus() }.isSuccess

/** Draws the pending [GlobalConfirm] request over everything else. */
@Composable
fun ConfirmOverlay() {
    val req = GlobalConfirm.pending.value ?: return
    // Keyed on the request, so each new request starts its own round of focus attempts.
    LaunchedEffect(req) {
        // Tries on up to six successive frames and stops at the first success; if the button is
        // never placed, focus stays where it was.
        repeat(6) { if (withFrameNanos(::onFrame)) return@LaunchedEffect }
    }
    // Dismissing the panel counts as Cancel, so the request's onDismiss runs.
    ModalPanel(GlobalConfirm::dismiss) {
        Text(req.title, style = MaterialTheme.typography.headlineSmall)
        Text(req.message, style = MaterialTheme.typography.bodyLarge)
        Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = { GlobalConfirm.dismiss() }) { Text(str("action.cancel")) }
            TextButton(onClick = { GlobalConfirm.confirm() }, modifier = Modifier.focusRequester(confirmFocus)) {
                // A destructive request shows its confirm label in the error colour.
                Text(
                    req.confirmText,
                    color = if (req.destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}
