package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.LazyGridState

// Scrolls the grid back to the top while focus is outside the grid.
internal suspend fun scrollToTopEffect(gridState: LazyGridState) {
    // Each run outside the grid resets to the first item.
    if (HomeInputController.zone.value != HomeZone.Grid) {
        gridState.scrollToItem(0)
    }
}
