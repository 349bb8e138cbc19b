/*
 * Mirrors three library options between app preferences and Compose state. Each setter updates the
 * state first, then writes asynchronously; load must run to pull in stored values.
 */
package com.selritix.ui.theme

import androidx.compose.runtime.mutableStateOf

import com.selritix.LibraryRecentShelf
import com.selritix.runtime.MainActivityRuntime

/** Library screen chrome options, persisted in the app preferences. */
object LibraryChromePreferences {
    private const val SearchKey = "ui.library.showSearch"
    private const val RecentsKey = "library.showRecentlyPlayed"
    private const val OpacityKey = "ui.library.opacity"

    val showSearch = mutableStateOf(false)
    /**
     * This is the same state object as LibraryRecentShelf.show, so writes here change that shelf's
     * state directly. Its key also lacks the ui. prefix the other two keys use.
     */
    val showRecents = LibraryRecentShelf.show
    val libraryOpacity = mutableStateOf(100)

    fun load() {
        val prefs = MainActivityRuntime.prefs
        showSearch.value = prefs.getBoolean(SearchKey, false)
        showRecents.value = prefs.getBoolean(RecentsKey, true)
        // Opacity is clamped to 20..100 on both read and write, so a stored 5 loads as 20.
        libraryOpacity.value = prefs.getInt(OpacityKey, 100).coerceIn(20, 100)
    }

    fun setShowSearch(value: Boolean) {
        showSearch.value = value
        MainActivityRuntime.prefs.edit().putBoolean(SearchKey, value).apply()
    }

    fun setShowRecents(value: Boolean) {
        showRecents.value = value
        MainActivityRuntime.prefs.edit().putBoolean(RecentsKey, value).apply()
    }

    fun setLibraryOpacity(value: Int) {
        val normalized = value.coerceIn(20, 100)
        libraryOpacity.value = normalized
        MainActivityRuntime.prefs.edit().putInt(OpacityKey, normalized).apply()
    }
}
