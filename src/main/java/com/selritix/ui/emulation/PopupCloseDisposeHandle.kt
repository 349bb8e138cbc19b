/*
 * Plays the POPUP_CLOSE menu sound when the owning Compose effect is disposed.
 */
package com.selritix.ui.emulation

import com.selritix.MenuSfx
import androidx.compose.runtime.DisposableEffectResult

class PopupCloseDisposeHandle() : DisposableEffectResult {
    override fun dispose() {
        MenuSfx.play(MenuSfx.Event.POPUP_CLOSE)
    }
}
