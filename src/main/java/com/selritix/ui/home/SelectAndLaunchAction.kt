package com.selritix.ui.home

import com.selritix.GameInfo

// Selects the game at the given index, then launches it.
class SelectAndLaunchAction(
    private val viewModel: HomeViewModel,
    private val index: Int,
    private val game: GameInfo,
) : () -> Unit {
    override fun invoke() {
        // Selection is set first, so it already points at the launched game.
        viewModel.setSelection(index)
        viewModel.launch(game)
    }
}
