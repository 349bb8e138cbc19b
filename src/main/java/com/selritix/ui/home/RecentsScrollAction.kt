package com.selritix.ui.home

import kotlinx.coroutines.CoroutineScope
import unnamed.v12

class RecentsScrollAction(
    private val recentSel: Int,
    private val recentsRowState: v12,
) {
    // Brings the selected recent game into view; a negative index means nothing is selected.
    suspend fun invoke(scope: CoroutineScope) {
        // recentSel is fixed per instance, so a changed selection needs a new action.
        if (recentSel >= 0) {
            recentsRowState.f(recentSel)
        }
    }
}
