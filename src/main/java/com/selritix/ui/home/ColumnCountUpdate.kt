package com.selritix.ui.home

// Publishes the estimated grid column count to the input controller.
internal suspend fun columnCountUpdate(estimatedColumns: Int) {
    // Shared controller state is overwritten, so only the latest estimate is kept.
    HomeInputController.columnCount = estimatedColumns
}
