/*
 * Holds the theme mode, a custom ARGB colour and the OLED base flag as Compose state, each
 * mirrored under its own preferences key. load must run before the state shows saved values; until
 * then each field holds its initializer default. Each setter updates the state first and then
 * queues a write with apply, so the UI recomposes without waiting for the disk.
 */
package com.selritix.ui.theme

import android.os.Build
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime

/**
 * User-selected palette, persisted to MainActivityRuntime.prefs. The default on first run is
 * MaterialYou on Android 12+ and System on older API.
 */
object ThemePreferences {
    private val PreferenceKey = "ui.theme.mode"
    private val OledBaseKey = "ui.theme.oledBase"

    /**
     * Stays System until load runs, on every API level.
     */
    val mode = mutableStateOf(ThemeMode.System)

    /** OLED base on/off. */
    val oledBase = mutableStateOf(false)

    fun load() {
        val prefs = MainActivityRuntime.prefs
        val system = firstRunDefault()
        val name = prefs.getString(PreferenceKey, system.name)
        // A stored name that matches no ThemeMode entry falls back to Blue, not to the first-run
        // default.
        mode.value = ThemeMode.entries.firstOrNull { it.name == name } ?: ThemeMode.Blue
        loadCustomColor()
        loadOledBase()
    }

    private val CustomColorKey = "ui.theme.customColor"

    /**
     * The initializer and the fallback in loadCustomColor use the same literal, so change both
     * together.
     */
    val customColor = mutableStateOf(0xFF6FE3F5.toInt())

    fun loadCustomColor() {
        customColor.value = MainActivityRuntime.prefs.getInt(CustomColorKey, 0xFF6FE3F5.toInt())
    }

    fun loadOledBase() {
        oledBase.value = MainActivityRuntime.prefs.getBoolean(OledBaseKey, false)
    }

    fun set(value: ThemeMode) {
        mode.value = value
        // apply commits in the background, so a read right after this sees the new value in memory
        // before it reaches disk.
        MainActivityRuntime.prefs.edit().putString(PreferenceKey, value.name).apply()
    }

    fun setCustomColor(argb: Int) {
        customColor.value = argb
        MainActivityRuntime.prefs.edit().putInt(CustomColorKey, argb).apply()
    }

    fun setOledBase(on: Boolean) {
        oledBase.value = on
        MainActivityRuntime.prefs.edit().putBoolean(OledBaseKey, on).apply()
    }

    private fun firstRunDefault(): ThemeMode =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ThemeMode.MaterialYou else ThemeMode.System
}
