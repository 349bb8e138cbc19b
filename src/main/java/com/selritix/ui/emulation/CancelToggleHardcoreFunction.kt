/*
 * Wraps EmulationMenuViewModel.cancelToggleHardcore as a no-argument callback; invoke casts the
 * receiver back to the view model and calls it.
 */
package com.selritix.ui.emulation

import unnamed.FunctionReference

internal class CancelToggleHardcoreFunction(viewModel: Any?) :
    FunctionReference(
        0,
        0,
        EmulationMenuViewModel::class.java,
        viewModel,
        "cancelToggleHardcore",
        "cancelToggleHardcore()V"
    ), () -> Unit {
    override fun invoke() {
        (receiver as EmulationMenuViewModel).cancelToggleHardcore()
    }
}
