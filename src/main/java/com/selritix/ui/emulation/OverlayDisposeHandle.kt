/*
 * When its Compose effect is disposed, clears EmulationMenuInputController.overlayDismiss and asks
 * SettingsControllerNav to clear its current selection.
 */
package com.selritix.ui.emulation

import com.selritix.ui.settings.SettingsControllerNav
import androidx.compose.runtime.DisposableEffectResult

class OverlayDisposeHandle() : DisposableEffectResult {
    override fun dispose() {
        EmulationMenuInputController.overlayDismiss = null
        SettingsControllerNav.clearSelection()
    }
}
