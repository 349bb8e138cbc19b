/*
 * Same selectTab binding as SelectTabFromMenuPageFunction: invoke(Any?) casts to EmulationMenuTab,
 * then the typed invoke calls selectTab on the receiver cast to EmulationMenuViewModel.
 */
package com.selritix.ui.emulation

import unnamed.FunctionReference

internal class SelectTabFromScreenFunction(viewModel: Any?) :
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
        invoke(tab as EmulationMenuTab)
    }
}
