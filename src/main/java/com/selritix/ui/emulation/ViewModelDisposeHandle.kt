package com.selritix.ui.emulation

import unnamed.DisposableHandle

class ViewModelDisposeHandle(private val viewModel: EmulationMenuViewModel) : DisposableHandle {
    /**
     * Detaches this view model from both the dismiss handler and the input controller.
     */
    override fun dispose() {
        viewModel.setDismissHandler(null)
        EmulationMenuInputController.unbind(viewModel)
    }
}
