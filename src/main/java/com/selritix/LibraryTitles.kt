package com.selritix

import com.selritix.runtime.MainActivityRuntime
import unnamed.Modifier2
import unnamed.StateFactory
import unnamed.loadBoolean

/**
 * Whether the library shows game titles; hidden by default, saved immediately on set.
 */
object LibraryTitles {
    private const val KEY = "library.showTitles"

    val show: Modifier2<Boolean> = StateFactory.createState(false)

    fun load() {
        loadBoolean(MainActivityRuntime, KEY, false, show)
    }

    fun set(value: Boolean) {
        show.value = value
        MainActivityRuntime.prefs.edit().putBoolean(KEY, value).apply()
    }
}
