/*
 * No-argument callback that asks the home view model to launch one fixed game.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

class GameLaunchAction(
    private val viewModel: HomeViewModel,
    private val game: GameInfo,
) : () -> Unit {
    override fun invoke() {
        viewModel.launch(game)
    }
}
