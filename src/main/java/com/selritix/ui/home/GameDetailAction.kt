package com.selritix.ui.home

import androidx.compose.runtime.MutableState
import com.selritix.GameInfo

// Opens the menu for the given game.
class GameDetailAction(
    private val game: GameInfo,
    private val menuGame: MutableState<GameInfo?>,
) : () -> Unit {
    override fun invoke() {
        // A non-null value opens this game's menu, replacing any earlier game.
        menuGame.value = game
    }
}
