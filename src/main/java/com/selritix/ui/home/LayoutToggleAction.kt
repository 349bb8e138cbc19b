/*
 * Callback that tells the home view model to toggle the library layout.
 */
package com.selritix.ui.home

class LayoutToggleAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLayout()
    }
}
