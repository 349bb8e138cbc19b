package com.selritix

import com.selritix.runtime.MainActivityRuntime
import unnamed.Modifier2
import unnamed.StateFactory
import unnamed.loadBoolean

/**
 * Whether the library shows the recently played shelf; shown by default, saved immediately on set.
 */
object LibraryRecentShelf {
    private const val KEY = "library.showRecentlyPlayed"

    val show: Modifier2<Boolean> = StateFactory.createState(true)

    fun load() {
        loadBoolean(MainActivityRuntime, KEY, true, show)
    }

    fun set(value: Boolean) {
        show.value = value
        MainActivityRuntime.prefs.edit().putBoolean(KEY, value).apply()
    }
}
