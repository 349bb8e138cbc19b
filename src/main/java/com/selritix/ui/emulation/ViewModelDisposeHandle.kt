/*
 * When its Compose effect is disposed, sets the view model's dismiss handler to null, then unbinds
 * it from EmulationMenuInputController.
 */
package com.selritix.ui.emulation

import androidx.compose.runtime.DisposableEffectResult

class ViewModelDisposeHandle(private val viewModel: EmulationMenuViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setDismissHandler(null)
        EmulationMenuInputController.unbind(viewModel)
    }
}
