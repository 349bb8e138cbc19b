/*
 * Keeps the in-game menu's tab, save view, hardcore prompt and close state. load resets them each
 * time the menu opens. resume plays the screen's close animation through the registered dismiss
 * handler and then launches the delayed close, while resumeImmediately and quit close the overlay
 * at once. Hardcore mode is read back from the core rather than tracked locally.
 */
package com.selritix.ui.emulation

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.MenuSfx
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.InGameOverlay
import com.selritix.ui.saves.SaveMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kr.co.iefriends.pcsx2.NativeApp

/** State of the in-game menu while it is open over a paused game. */
class EmulationMenuViewModel : ViewModel() {
    val selectedTab = mutableStateOf(EmulationMenuTab.Session)
    /** True from [resume] until the menu is gone. */
    private var closing = false
    val hardcore = mutableStateOf(false)
    /** A hardcore switch waiting for the player's answer. */
    val hardcorePrompt = mutableStateOf(false)
    /** The Session pane's save-state view, or null for its rows. */
    val saveMode = mutableStateOf<SaveMode?>(null)
    /** Performance pane: the advanced rows are open. */
    val perfAdvanced = mutableStateOf(false)
    private var dismissHandler: (() -> Unit)? = null
    private var closeJob: Job? = null

    /** Opens on [initialTab], or on Session when null. */
    fun load(initialTab: EmulationMenuTab?) {
        // A close still pending from an earlier resume is cancelled, so it cannot close the menu
        // that was just reopened.
        closeJob?.cancel()
        selectedTab.value = initialTab ?: EmulationMenuTab.Session
        closing = false
        hardcorePrompt.value = false
        saveMode.value = null
        // A failing core call counts as hardcore off.
        hardcore.value = runCatching { NativeApp.isHardcoreMode() }.getOrDefault(false)
    }

    fun selectTab(tab: EmulationMenuTab) {
        // Reselecting the current tab plays no sound and keeps the save view open.
        if (tab == selectedTab.value) return
        MenuSfx.play(MenuSfx.Event.NAV)
        selectedTab.value = tab
        // Switching tabs always leaves the save-state view.
        saveMode.value = null
    }

    /** Steps through the tabs, wrapping at both ends. */
    fun cycleTab(delta: Int) {
        val tabs = EmulationMenuTab.entries
        // mod keeps the index in range for negative steps: from the first tab, delta -1 gives the
        // last.
        selectTab(tabs[(selectedTab.value.ordinal + delta).mod(tabs.size)])
    }

    /** Starts the close animation; the game resumes once it has played. */
    fun resume() {
        // Repeated presses during the animation are ignored until load or resumeImmediately clears
        // the flag.
        if (closing) return
        closing = true
        // The handler runs before the delayed close is launched.
        dismissHandler?.invoke()
        closeJob = viewModelScope.launch { closeMenuAfterDelay(this@EmulationMenuViewModel) }
    }

    /** Hides the menu and resumes the game now. */
    fun resumeImmediately() {
        closing = false
        InGameOverlay.close()
    }

    /** What [resume] runs first: the screen's close animation. */
    fun setDismissHandler(handler: (() -> Unit)?) {
        dismissHandler = handler
    }

    /** Shows the Session pane's save states in [mode]; null goes back to its rows. */
    fun openSaves(mode: SaveMode?) {
        saveMode.value = mode
    }

    fun requestToggleHardcore() {
        hardcorePrompt.value = true
    }

    fun confirmToggleHardcore() {
        hardcorePrompt.value = false
        // A failure to set is ignored; the value is then read back, so the switch shows what the
        // core actually has.
        runCatching { NativeApp.setHardcoreMode(!hardcore.value) }
        hardcore.value = runCatching { NativeApp.isHardcoreMode() }.getOrDefault(false)
    }

    fun cancelToggleHardcore() {
        hardcorePrompt.value = false
    }

    /** Ends the game; the library comes back once the core has stopped. */
    fun quit() {
        // The overlay is closed before the core is stopped.
        InGameOverlay.close()
        MainActivityRuntime.stop()
    }
}
