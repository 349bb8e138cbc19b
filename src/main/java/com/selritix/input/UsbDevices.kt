/*
 * Keeps one Compose state per emulated USB port, loaded from the prefs keys "usb.port1" and
 * "usb.port2". At boot each port's type goes to the core under section "USB1" or "USB2", followed
 * by a single commit.
 */
package com.selritix.input

import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import kr.co.iefriends.pcsx2.NativeApp

/** Emulated USB devices per port, kept in prefs and pushed to the core at boot. */
object UsbDevices {
    private const val KEY = "usb.port"
    const val NONE = "None"

    val ports = listOf(mutableStateOf(NONE), mutableStateOf(NONE))

    fun load() {
        // A stored null falls back to NONE.
        ports.forEachIndexed { i, s -> s.value = MainActivityRuntime.prefs.getString(KEY + (i + 1), NONE) ?: NONE }
    }

    /** An empty first port takes the light gun when it is on. */
    fun applyAtBoot() {
        ports.forEachIndexed { i, s ->
            val type = if (i == 0 && s.value == NONE && Lightgun.enabled.value) Lightgun.DEVICE else s.value
            NativeApp.setSetting("USB${i + 1}", "Type", "string", type)
        }
        NativeApp.commitSettings()
    }
}
