/*
 * Disposal handle for a Compose effect; disposing it unbinds the home input controller from this
 * view model.
 */
package com.selritix.ui.home

import androidx.compose.runtime.DisposableEffectResult

class InputUnbindHandle(
    private val viewModel: HomeViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        HomeInputController.unbind(viewModel)
    }
}
