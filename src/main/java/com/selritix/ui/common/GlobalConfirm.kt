/*
 * Holds at most one confirmation request in Compose state for ConfirmOverlay to draw; ask replaces
 * any earlier request, and confirm or dismiss clears it before running exactly one of its two
 * callbacks.
 */
package com.selritix.ui.common

import androidx.compose.runtime.mutableStateOf

/** One pending confirmation, drawn by ConfirmOverlay; each request gets exactly one callback. */
object GlobalConfirm {
    class Request(
        val title: String,
        val message: String,
        val confirmText: String,
        val destructive: Boolean,
        val onDismiss: () -> Unit,
        val onConfirm: () -> Unit,
    )

    val pending = mutableStateOf<Request?>(null)

    /** A request still pending is dismissed first. */
    fun ask(
        title: String,
        message: String,
        confirmText: String,
        destructive: Boolean,
        onDismiss: () -> Unit,
        onConfirm: () -> Unit,
    ) {
        /**
         * Dismissing the older request fires its onDismiss, so it is never dropped without an
         * answer.
         */
        dismiss()
        pending.value = Request(title, message, confirmText, destructive, onDismiss, onConfirm)
    }

    fun confirm() {
        val r = pending.value ?: return
        // Cleared before the callback, so a second tap finds nothing and returns, and a callback
        // that calls ask again keeps its new request.
        pending.value = null
        r.onConfirm()
    }

    fun dismiss() {
        val r = pending.value ?: return
        pending.value = null
        r.onDismiss()
    }
}
