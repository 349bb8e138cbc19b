/*
 * Adapts a view model launch of one fixed game into a no-argument callback.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

// Launches the given game.
class LaunchGameAction(
    private val viewModel: HomeViewModel,
    private val game: GameInfo,
) : () -> Unit {
    override fun invoke() = viewModel.launch(game)
}
