/*
 * Composes one library entry by index, choosing a grid card or a list card from the layout in the
 * current UI state. Both branches mark the card selected when its index equals the state's
 * selected index. They also remember their callbacks keyed on view model, index or game, so a card
 * keeps the same callback objects across recompositions until those inputs change. Menu callbacks
 * write the game into the shared menu state.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.selritix.GameInfo

class LibraryItemContent(
    private val items: List<GameInfo>,
    private val state: HomeUiState,
    private val viewModel: HomeViewModel,
    private val menuGame: MutableState<GameInfo?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope, index: Int) {
        // The index must be within items, or the list lookup throws.
        val game = items[index]

        // Any layout other than Grid takes the list branch.
        if (state.layout == LibraryLayout.Grid) {
            val selected = index == state.selectedIndex
            val onSelect = remember(viewModel, index) { SelectIndexAction(viewModel, index) }
            val onOpen = remember(viewModel, game) { LaunchGameAction(viewModel, game) }
            val onMenu = remember(game) { GameDetailAction(game, menuGame) }
            GameGridCard(game, selected, onSelect, onOpen, onMenu)
        } else {
            val selected = index == state.selectedIndex
            val onSelect = remember(viewModel, index, game) { SelectAndLaunchAction(viewModel, index, game) }
            val onMenu = remember(game) { GameMenuOpener(game, menuGame) }
            GameListCard(game, selected, onSelect, onMenu)
        }
    }
}
