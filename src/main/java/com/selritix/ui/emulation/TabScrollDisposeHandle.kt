package com.selritix.ui.emulation

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import com.selritix.ui.InGameOverlay

class TabScrollDisposeHandle(private val tabScrollStates: Map<*, *>) : DisposableEffectResult {
    override fun dispose() {
        // Remember each tab's scroll position for the next time the menu opens.
        @Suppress("UNCHECKED_CAST")
        for (entry in tabScrollStates as Map<EmulationMenuTab, ScrollState>) {
            val tab = entry.key
            val scrollState = entry.value
            // Saved under the enum name, so renaming a tab constant loses its stored position.
            InGameOverlay.menuTabScroll[tab.name] = scrollState.value
        }
    }
}
