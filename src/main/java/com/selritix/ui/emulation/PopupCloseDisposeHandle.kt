package com.selritix.ui.emulation

import com.selritix.MenuSfx

import unnamed.DisposableHandle

class PopupCloseDisposeHandle() : DisposableHandle {
    /**
     * Disposal only plays the popup-close sound and releases no state.
     */
    override fun dispose() {
        MenuSfx.play(MenuSfx.Event.POPUP_CLOSE)
    }
}
