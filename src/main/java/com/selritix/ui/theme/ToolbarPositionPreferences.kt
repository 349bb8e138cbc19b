package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime

/**
 * atBottom is false until a stored value is loaded or set; set persists with apply().
 */
object ToolbarPositionPreferences {
    private val PreferenceKey = "ui.toolbarBottom"
    val atBottom = mutableStateOf(false)

    fun load() {
        val p = MainActivityRuntime.prefs
        val key = PreferenceKey
        val default = false
        atBottom.value = p.getBoolean(key, default)
    }

    fun set(value: Boolean) {
        atBottom.value = value
        val pref = MainActivityRuntime.prefs
        pref.edit().putBoolean(PreferenceKey, value).apply()
    }
}
