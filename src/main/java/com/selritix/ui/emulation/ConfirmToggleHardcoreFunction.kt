/*
 * Gives EmulationMenuViewModel.confirmToggleHardcore as a () -> Unit callback; invoke casts the
 * stored receiver to the view model, then calls the method.
 */
package com.selritix.ui.emulation

import unnamed.FunctionReference

internal class ConfirmToggleHardcoreFunction(viewModel: Any?) :
    FunctionReference(
        0,
        0,
        EmulationMenuViewModel::class.java,
        viewModel,
        "confirmToggleHardcore",
        "confirmToggleHardcore()V"
    ), () -> Unit {
    override fun invoke() {
        (receiver as EmulationMenuViewModel).confirmToggleHardcore()
    }
}
