/*
 * Callback that asks the home view model to refresh the library.
 */
package com.selritix.ui.home

class RefreshAction(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
