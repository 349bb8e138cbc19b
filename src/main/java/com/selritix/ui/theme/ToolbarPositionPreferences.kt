/*
 * Keeps whether the toolbar sits at the bottom as Compose state backed by a boolean preference
 * that defaults to false; set updates the state, then persists it.
 */
package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime

object ToolbarPositionPreferences {
    private val PreferenceKey = "ui.toolbarBottom"
    val atBottom = mutableStateOf(false)

    fun load() {
        atBottom.value = MainActivityRuntime.prefs.getBoolean(PreferenceKey, false)
    }

    fun set(value: Boolean) {
        atBottom.value = value
        MainActivityRuntime.prefs.edit().putBoolean(PreferenceKey, value).apply()
    }
}
