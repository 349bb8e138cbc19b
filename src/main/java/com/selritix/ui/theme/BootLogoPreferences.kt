/*
 * Boot logo toggle held in Compose state and mirrored to app preferences: load reads it with a
 * default of true, and set updates the state, then persists it asynchronously with apply().
 */
package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf

import com.selritix.runtime.MainActivityRuntime

object BootLogoPreferences {
    private const val PreferenceKey = "ui.bootLogo"

    val enabled = mutableStateOf(true)

    fun load() {
        enabled.value = MainActivityRuntime.prefs.getBoolean(PreferenceKey, true)
    }

    fun set(value: Boolean) {
        enabled.value = value
        MainActivityRuntime.prefs.edit().putBoolean(PreferenceKey, value).apply()
    }
}
