/*
 * Keeps the library background colour and rainbow-cycle flag as Compose state, so readers
 * recompose when they change; load fills them from MainActivityRuntime.prefs.
 */
package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime

/** Colour of the library's wave background (ARGB, 0 = the default blue) and the rainbow cycle, persisted in the app preferences. */
object LibraryBackgroundColorPreferences {
    private const val ColorKey = "ui.library.bgColor"
    private const val CycleKey = "ui.library.bgRgbCycle"

    val color = mutableStateOf(0)
    val rgbCycle = mutableStateOf(false)

    /**
     * Missing keys fall back to the states' initial values.
     */
    fun load() {
        val prefs = MainActivityRuntime.prefs
        color.value = prefs.getInt(ColorKey, 0)
        rgbCycle.value = prefs.getBoolean(CycleKey, false)
    }
}
