package com.selritix.ui.home

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class RecentsScrollAction(
    private val recentSel: Int,
    private val recentsRowState: LazyListState,
) {
    // Brings the selected recent game into view; a negative index means nothing is selected.
    suspend fun invoke(scope: CoroutineScope) {
        // recentSel is fixed per instance, so a changed selection needs a new action.
        if (recentSel >= 0) {
            recentsRowState.scrollToItem(recentSel)
        }
    }
}
