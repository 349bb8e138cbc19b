/*
 * Exposes EmulationMenuViewModel.selectTab as a one-argument callback taking Any?; the untyped
 * invoke casts its argument to EmulationMenuTab and forwards it to the typed invoke.
 */
package com.selritix.ui.emulation

import unnamed.FunctionReference

internal class SelectTabFromMenuPageFunction(viewModel: Any?) :
    FunctionReference(
        1,
        0,
        EmulationMenuViewModel::class.java,
        viewModel,
        "selectTab",
        "selectTab(Lcom/selritix/ui/emulation/EmulationMenuTab;)V"
    ), (Any?) -> Unit {
    fun invoke(tab: EmulationMenuTab) {
        (receiver as EmulationMenuViewModel).selectTab(tab)
    }

    override fun invoke(tab: Any?) {
        // A non-tab argument throws ClassCastException here.
        invoke(tab as EmulationMenuTab)
    }
}
