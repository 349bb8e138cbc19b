/*
 * Keeps the light gun switch as Compose state, filled from prefs by load; DEVICE is the type name
 * UsbDevices sends to the core.
 */
package com.selritix.input

import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime

/** Whether a light gun is plugged into the first USB port (see UsbDevices.applyAtBoot). */
object Lightgun {
    private const val KEY = "input.lightgun"
    const val DEVICE = "lightgun"

    val enabled = mutableStateOf(false)

    fun load() {
        enabled.value = MainActivityRuntime.prefs.getBoolean(KEY, false)
    }
}
