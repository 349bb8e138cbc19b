package com.selritix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str

private val confirmFocus = FocusRequester()

/** Frame callback of the overlay: moves focus to the confirm button; false until it is placed. */
fun onFrame(frameNanos: Long): Boolean = runCatching { confirmFocus.requestFocus() }.isSuccess

/** Draws the pending [GlobalConfirm] request over everything else. */
@Composable
fun ConfirmOverlay() {
    val req = GlobalConfirm.pending.value ?: return
    LaunchedEffect(req) {
        repeat(6) { if (withFrameNanos(::onFrame)) return@LaunchedEffect }
    }
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000))
            .clickable(null, null) { GlobalConfirm.dismiss() },
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 420.dp).padding(24.dp)
                .clickable(null, null) {},
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(Modifier.padding(24.dp)) {
                Text(req.title, style = MaterialTheme.typography.headlineSmall)
                Text(req.message, Modifier.padding(top = 12.dp), style = MaterialTheme.typography.bodyLarge)
                Row(Modifier.fillMaxWidth().padding(top = 20.dp), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = { GlobalConfirm.dismiss() }) { Text(str("action.cancel")) }
                    TextButton(onClick = { GlobalConfirm.confirm() }, modifier = Modifier.focusRequester(confirmFocus)) {
                        Text(
                            req.confirmText,
                            color = if (req.destructive) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        }
    }
}
