package com.selritix.ui.emulation

import unnamed.ButtonStyle
import unnamed.FunctionReference

internal class CancelToggleHardcoreFunction(viewModel: Any?) :
    FunctionReference(
        0,
        0,
        EmulationMenuViewModel::class.java,
        viewModel,
        "cancelToggleHardcore",
        "cancelToggleHardcore()V"
    ), ButtonStyle {
    /**
     * Throws ClassCastException unless the bound receiver is an EmulationMenuViewModel.
     */
    override fun invoke() {
        (receiver as EmulationMenuViewModel).cancelToggleHardcore()
    }
}
