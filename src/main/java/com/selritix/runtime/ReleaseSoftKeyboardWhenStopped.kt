/*
 * Releases this runtime's soft keyboard only when emulation is stopped; in any other state it does
 * nothing.
 */
package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.input.SoftKeyboard

internal fun MainActivityRuntime.releaseSoftKeyboardWhenStopped() {
    if (MainActivityRuntime.eState.value == EmuState.STOPPED) {
        SoftKeyboard.release(this)
    }
}
