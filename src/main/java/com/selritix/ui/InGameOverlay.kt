/*
 * Opens and closes the in-game menu around the emulator's run state. open() loads the settings for
 * the current game's settings key, or the global ones when there is no game, then pauses and shows
 * the menu. close() hides it and resumes. settingsState, currentSerial and settingsScope are the
 * shared state that the menu screens read and edit while the menu is up.
 */
package com.selritix.ui

import androidx.compose.runtime.mutableStateOf
import com.selritix.EmuState
import com.selritix.MenuSfx
import com.selritix.config.ConfigStore
import com.selritix.config.Settings
import com.selritix.config.SettingsScope
import com.selritix.runtime.MainActivityRuntime

/** The in-game menu: opening pauses the game, closing resumes it; holds the settings it edits. */
object InGameOverlay {
    val settingsState = mutableStateOf(Settings())
    val currentSerial = mutableStateOf<String?>(null)
    val settingsScope = mutableStateOf(SettingsScope.Global)

    /** Scroll position per menu tab name, kept while the menu closes and opens again. */
    val menuTabScroll: MutableMap<String, Int> = mutableMapOf()

    fun open() {
        val state = MainActivityRuntime.eState.value
        // The menu opens only over a running or paused game; in any other state the call does
        // nothing.
        if (state != EmuState.RUNNING && state != EmuState.PAUSED) return
        val key = MainActivityRuntime.currentGame.value?.settingsKey
        currentSerial.value = key
        // A game with a settings key edits its own scope; without one the menu edits the global
        // settings.
        settingsScope.value = if (key != null) SettingsScope.Game else SettingsScope.Global
        settingsState.value = ConfigStore.resolveForGame(key)
        // The game is paused before the menu shows, so it does not run under the menu.
        MainActivityRuntime.pause()
        WindowImpl.overlayVisible.value = true
        MenuSfx.play(MenuSfx.Event.POPUP_OPEN)
    }

    fun close() {
        // Calling close() while the menu is hidden does nothing, so a second call cannot resume
        // the game again.
        if (!WindowImpl.overlayVisible.value) return
        WindowImpl.overlayVisible.value = false
        // Resumes only from PAUSED; any other state is left as it is.
        if (MainActivityRuntime.eState.value == EmuState.PAUSED) MainActivityRuntime.resume()
    }
}
