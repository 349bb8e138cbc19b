/*
 * Holds the title-display toggle as Compose state, hidden by default; load applies the saved flag
 * and set updates state and preferences together.
 */
package com.selritix

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import unnamed.loadBoolean

object LibraryTitles {
    private const val KEY = "library.showTitles"

    val show: MutableState<Boolean> = mutableStateOf(false)

    fun load() {
        loadBoolean(MainActivityRuntime, KEY, false, show)
    }

    fun set(value: Boolean) {
        show.value = value
        MainActivityRuntime.prefs.edit().putBoolean(KEY, value).apply()
    }
}
