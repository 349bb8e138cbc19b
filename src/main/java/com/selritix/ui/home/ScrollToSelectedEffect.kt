/*
 * Scrolls the lazy grid to bring the selected game's row on screen, only while focus is in the
 * grid and the user has navigated there.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.selritix.GameInfo

// Keeps the selected game inside the visible grid area.
internal suspend fun scrollToSelectedEffect(
    state: HomeUiState,
    showSearch: Boolean,
    shownRecents: List<GameInfo>,
    allGamesHeaderShown: Boolean,
    estimatedColumns: Int,
    gridState: LazyGridState,
) {
    if (HomeInputController.zone.value != HomeZone.Grid || !HomeInputController.userNavigated) return
    val selected = state.selectedIndex
    if (selected < 0 || state.visibleGames.isEmpty()) return
    // Rows placed before the first game row.
    val baseRows = (if (state.initialized && showSearch) 1 else 0) + 1 +
        (if (shownRecents.isNotEmpty()) 1 else 0) +
        (if (allGamesHeaderShown) 1 else 0)
    // Clamping to one prevents division by zero when the column estimate is zero.
    val columns = estimatedColumns.coerceAtLeast(1)
    // In shelf layout several games share a row, so index 7 with 3 columns gives row 2; other
    // layouts use one item per game.
    val targetRow = if (state.layout == LibraryLayout.Shelf)
        selected / columns
    else
        selected
    val targetIndex = baseRows + targetRow
    val visible = gridState.layoutInfo.visibleItemsInfo
    val firstVisible = visible.firstOrNull()?.index
    val lastVisible = visible.lastOrNull()?.index
    if (firstVisible == null || lastVisible == null || targetIndex < firstVisible || targetIndex > lastVisible) {
        gridState.scrollToItem(targetIndex.coerceAtLeast(0))
    }
}
