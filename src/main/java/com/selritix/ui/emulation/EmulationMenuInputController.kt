/*
 * Turns directional, tab, back and confirm input into in-game menu actions. An open popup or
 * sub-screen, marked by a non-null overlayDismiss, takes input first. Otherwise input goes to the
 * bound view model, and the methods return false when none is bound. inContent says whether focus
 * sits on the tab rail or inside the pane. Rows inside panes and popups are moved through
 * SettingsControllerNav.
 */
package com.selritix.ui.emulation

import androidx.compose.runtime.mutableStateOf
import com.selritix.ui.InGameOverlay
import com.selritix.ui.WindowImpl
import com.selritix.ui.settings.SettingsControllerNav

object EmulationMenuInputController {
    private var owner: EmulationMenuViewModel? = null
    /**
     * Holds a tab asked for by open while no view model was bound; bind hands it over and clears
     * it.
     */
    private var pendingTab: EmulationMenuTab? = null
    val inContent = mutableStateOf(false)

    fun open(tab: EmulationMenuTab = EmulationMenuTab.Session) {
        // Remembered only when no view model is bound, so that the one bound next opens on this tab.
        if (owner == null) pendingTab = tab
        if (!WindowImpl.overlayVisible.value) InGameOverlay.open()
        owner?.selectTab(tab)
        // Opening always puts focus back on the tab rail.
        inContent.value = false
    }

    fun bind(viewModel: EmulationMenuViewModel) {
        owner = viewModel
        // Passes null when no tab was pending.
        viewModel.load(pendingTab)
        pendingTab = null
        inContent.value = false
    }

    fun unbind(viewModel: EmulationMenuViewModel) {
        // The identity check keeps a newer binding in place if an older view model unbinds after
        // it.
        if (owner === viewModel) owner = null
    }

    fun move(dx: Int, dy: Int): Boolean {
        overlayDismiss?.let {
            // Vertical input wins when both axes move. Sideways input first tries to adjust the
            // selected row and moves only if that fails.
            if (dy != 0) nav.moveSpatial(dx = 0, dy = dy)
            else if (dx != 0 && !nav.adjust(dx)) nav.moveSpatial(dx = dx, dy = 0)
            return true
        }
        val menu = owner ?: return false
        // On the rail, up and down cycle tabs, right enters the pane and left does nothing.
        if (!inContent.value) {
            when {
                dy < 0 -> menu.cycleTab(-1)
                dy > 0 -> menu.cycleTab(1)
                dx > 0 -> enterContent()
            }
        } else {
            when {
                dy != 0 -> nav.moveSpatial(dx = 0, dy = dy)
                dx < 0 -> {
                    // Left returns to the rail only when the row can neither be adjusted nor moved
                    // left from.
                    if (!nav.adjust(-1) && !nav.moveSpatial(dx = -1, dy = 0)) exitContent()
                }
                dx > 0 -> if (!nav.adjust(1)) nav.moveSpatial(dx = 1, dy = 0)
            }
        }
        return true
    }

    fun tab(delta: Int): Boolean {
        // Popups swallow tab switching so the tab cannot change under them.
        if (overlayDismiss != null) return true
        val menu = owner ?: return false
        // Leaving the pane first puts focus back on the rail for the new tab.
        if (inContent.value) exitContent()
        menu.cycleTab(delta)
        return true
    }

    fun back(): Boolean {
        overlayDismiss?.let { it(); return true }
        if (inContent.value) {
            exitContent()
            return true
        }
        // From the rail, back resumes the game; with no owner it reports the input as unhandled.
        return owner?.let { it.resume(); true } ?: false
    }

    fun confirm(): Boolean {
        if (overlayDismiss != null) { nav.confirm(); return true }
        if (owner == null) return false
        if (!inContent.value) {
            enterContent()
            return true
        }
        nav.confirm()
        return true
    }

    private fun enterContent() {
        inContent.value = true
        // The old selection is cleared before the navigator steps once, so entering does not reuse
        // whatever was selected before.
        nav.clearSelection()
        nav.move(1)
    }

    private fun exitContent() {
        inContent.value = false
        nav.clearSelection()
    }

    private val nav: SettingsControllerNav get() = SettingsControllerNav

    /**
     * Set by popups and the save screen while they are up; while it is non-null, those own all pad
     * input.
     */
    var overlayDismiss: (() -> Unit)? = null
}
