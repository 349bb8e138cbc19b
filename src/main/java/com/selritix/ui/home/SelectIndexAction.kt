package com.selritix.ui.home

// Selects the game at the given index.
class SelectIndexAction(
    private val viewModel: HomeViewModel,
    private val index: Int,
) : () -> Unit {
    /**
     * Changes the selection without launching anything.
     */
    override fun invoke() = viewModel.setSelection(index)
}
