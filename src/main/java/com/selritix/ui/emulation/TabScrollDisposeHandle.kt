package com.selritix.ui.emulation

import com.selritix.ui.InGameOverlay

import unnamed.DisposableHandle
import unnamed.MutableScrollState

class TabScrollDisposeHandle(private val tabScrollStates: Map<*, *>) : DisposableHandle {
    override fun dispose() {
        // Remember each tab's scroll position for the next time the menu opens.
        @Suppress("UNCHECKED_CAST")
        for (mutableScrollState in tabScrollStates as Map<EmulationMenuTab, MutableScrollState>) {
            val tab = mutableScrollState.key
            val scrollState = mutableScrollState.value
            // Saved under the enum name, so renaming a tab constant loses its stored position.
            InGameOverlay.menuTabScroll[tab.name] = scrollState.value
        }
    }
}
