/*
 * Holds one on-screen message at a time as Compose state, set and cleared on the main looper.
 */
package com.selritix.ui

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateOf

/** A short on-screen message over the game; it clears itself after [SHOW_MS]. */
object GameOsd {
    private const val SHOW_MS = 2500L
    private val handler = Handler(Looper.getMainLooper())

    val message = mutableStateOf<String?>(null)

    fun toast(msg: String) {
        handler.post {
            // Dropping every pending callback first cancels the earlier message's clear, so a new
            // message always gets its full 2500 ms.
            handler.removeCallbacksAndMessages(null)
            message.value = msg
            handler.postDelayed({ message.value = null }, SHOW_MS)
        }
    }
}
