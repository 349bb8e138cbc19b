/*
 * Applies the emulation orientation on the current runtime instance, if one exists.
 */
package com.selritix.runtime

internal fun applyInstanceOrientation() {
    MainActivityRuntime.instance?.applyEmulationOrientation()
}
