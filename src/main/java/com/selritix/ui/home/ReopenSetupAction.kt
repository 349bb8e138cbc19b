/*
 * Callback that reopens setup through the main activity runtime's companion object.
 */
package com.selritix.ui.home

import com.selritix.runtime.MainActivityRuntime

class ReopenSetupAction(
    private val runtime: MainActivityRuntime.Companion,
) : () -> Unit {
    override fun invoke() {
        runtime.reopenSetup()
    }
}
