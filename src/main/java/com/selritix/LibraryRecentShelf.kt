/*
 * Holds the recently-played shelf toggle as Compose state, shown by default; load applies the
 * saved flag and set updates state and preferences together.
 */
package com.selritix

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import unnamed.loadBoolean

object LibraryRecentShelf {
    private const val KEY = "library.showRecentlyPlayed"

    val show: MutableState<Boolean> = mutableStateOf(true)

    fun load() {
        loadBoolean(MainActivityRuntime, KEY, true, show)
    }

    fun set(value: Boolean) {
        show.value = value
        MainActivityRuntime.prefs.edit().putBoolean(KEY, value).apply()
    }
}
