/*
 * Opens a recent game's menu by storing the captured game in the shared menu state.
 */
package com.selritix.ui.home

import androidx.compose.runtime.MutableState
import com.selritix.GameInfo

class RecentGameMenuOpener(
    private val game: GameInfo,
    private val menuGame: MutableState<GameInfo?>,
) : () -> Unit {
    override fun invoke() {
        menuGame.value = game
    }
}
