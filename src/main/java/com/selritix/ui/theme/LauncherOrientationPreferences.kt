/*
 * Launcher orientation mode stored in Compose state and app preferences. Both load and set clamp
 * the value, so 7 becomes 3 and -1 becomes 0.
 */
package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf

import com.selritix.runtime.MainActivityRuntime

/** Persisted launcher orientation mode, kept within 0..3. */
object LauncherOrientationPreferences {
    private const val Key = "ui.launcherOrientation"

    val mode = mutableStateOf(0)

    fun load() {
        mode.value = MainActivityRuntime.prefs.getInt(Key, 0).coerceIn(0, 3)
    }

    fun set(value: Int) {
        val normalized = value.coerceIn(0, 3)
        mode.value = normalized
        MainActivityRuntime.prefs.edit().putInt(Key, normalized).apply()
    }
}
