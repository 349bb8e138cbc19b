/*
 * Composes one card in the recents row. It looks up the game by index and marks the card selected
 * when that index equals recentSel. The card gets remembered launch and menu callbacks, which are
 * rebuilt only when their keys change.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selritix.GameInfo

class RecentItemContent(
    private val items: List<GameInfo>,
    private val recentSel: Int,
    private val viewModel: HomeViewModel,
    private val menuGame: MutableState<GameInfo?>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the list lookup throws.
        val game = items[index]

        val selected = index == recentSel
        val onLaunch = remember(viewModel, game) { GameLaunchAction(viewModel, game) }
        val onMenu = remember(game) { RecentGameMenuOpener(game, menuGame) }
        RecentGameCard(game, selected, onLaunch, onMenu)
    }
}
