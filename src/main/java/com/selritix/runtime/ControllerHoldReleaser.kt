/*
 * Turns the runtime's controller-hold release into a function value that forwards each tracker
 * action to it.
 */
package com.selritix.runtime

import com.selritix.input.ControllerHoldTracker

internal class ControllerHoldReleaser(runtime: MainActivityRuntime) : (ControllerHoldTracker.Action) -> Unit {
    private val releaseController = runtime::releaseControllerHold
    override fun invoke(action: ControllerHoldTracker.Action) {
        releaseController(action)
    }
}
