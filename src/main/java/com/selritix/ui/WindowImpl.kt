/*
 * Shared Compose flags for the layers drawn over the game surface; frontendCovers combines two of
 * them.
 */
package com.selritix.ui

import androidx.compose.runtime.mutableStateOf

/** Which frontend layers are up over the game surface. */
object WindowImpl {
    /** The library shown over a running game. */
    val showLibrary = mutableStateOf(false)

    /** The in-game menu. */
    val overlayVisible = mutableStateOf(false)

    /**
     * Starts true; nothing in this object changes it.
     */
    val toolbarVisible = mutableStateOf(true)

    /** True while a frontend layer hides the game. */
    val frontendCovers: Boolean
        get() = showLibrary.value || overlayVisible.value
}
