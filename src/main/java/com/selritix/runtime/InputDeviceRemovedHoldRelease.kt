/*
 * Lets device-removal handling pass MainActivityRuntime.releaseControllerHold, bound to one
 * receiver, as a plain (ControllerHoldTracker.Action) -> Unit.
 */
package com.selritix.runtime

import com.selritix.input.ControllerHoldTracker
import unnamed.FunctionReference

/**
 * Bound reference to [MainActivityRuntime.releaseControllerHold], used when an
 * input device is removed.
 */
internal class InputDeviceRemovedHoldRelease(boundReceiver: Any) : FunctionReference(
    1, boundReceiver, MainActivityRuntime::class.java, "releaseControllerHold", "releaseControllerHold(Lcom/selritix/input/ControllerHoldTracker\$Action;)V", 0,
), (ControllerHoldTracker.Action) -> Unit {
    /**
     * Casts the stored receiver back. Any other type throws ClassCastException.
     */
    override fun invoke(action: ControllerHoldTracker.Action) {
        (receiver as MainActivityRuntime).releaseControllerHold(action)
    }
}
