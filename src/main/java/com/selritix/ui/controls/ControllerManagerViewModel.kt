/*
 * Holds the controller screen's state and drives rebinding. startCapture installs a one-shot
 * handler in ControllerMappings.captureNext, which rebinds the action to the next key and then
 * ends the capture. Every change ends by bumping revision, so the screen reads the bindings again.
 */
package com.selritix.ui.controls

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.selritix.input.ControllerMappings
import com.selritix.input.ControllerMappings.Action

/** Rebinding: [capturing] waits for the next key the key routing hands to [ControllerMappings.captureNext]. */
class ControllerManagerViewModel : ViewModel() {
    val section = mutableStateOf(ControllerSection.Buttons)
    val capturing = mutableStateOf<Action?>(null)
    /** Bumped on each change, so the screen reads the bindings again. */
    val revision = mutableIntStateOf(0)

    fun startCapture(action: Action) {
        capturing.value = action
        // The handler holds this action, so the key is bound to the action that was chosen when
        // capture began.
        ControllerMappings.captureNext = { key ->
            ControllerMappings.rebind(action, key)
            stopCapture()
        }
    }

    fun stopCapture() {
        // Clearing the hook first means later keys are no longer taken as bindings.
        ControllerMappings.captureNext = null
        capturing.value = null
        revision.intValue++
    }

    fun clear(action: Action) {
        // Clearing a binding also cancels any capture in progress.
        ControllerMappings.clear(action)
        stopCapture()
    }

    fun setStick(isLeft: Boolean, option: Int, on: Boolean) {
        // Option 0 swaps the stick axes and 1 inverts X; any other value inverts Y.
        when (option) {
            0 -> ControllerMappings.setStickSwapXY(isLeft, on)
            1 -> ControllerMappings.setStickInvertX(isLeft, on)
            else -> ControllerMappings.setStickInvertY(isLeft, on)
        }
        revision.intValue++
    }
}
