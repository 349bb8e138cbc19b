/*
 * Draws one shelf card for a lazy list item, casting the item to a game and highlighting it when
 * its position matches the selection.
 */
package com.selritix.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.unit.Dp
import com.selritix.GameInfo

// Renders one game card of the shelf row.
class ShelfItemContent(
    private val items: List<Any?>,
    private val coverWidth: Dp,
    private val reflectionHeight: Dp,
    private val startIndex: Int,
    private val selectedIndex: Int,
    private val onLaunch: (GameInfo) -> Unit,
    private val onDetails: (GameInfo) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val game = items[index] as GameInfo
        // startIndex offsets the local index, so with startIndex 4 the item at index 2 is selected
        // when selectedIndex is 6.
        ShelfGameCard(
            game = game,
            coverWidth = coverWidth,
            reflectionHeight = reflectionHeight,
            selected = startIndex + index == selectedIndex,
            onLaunch = onLaunch,
            onDetails = onDetails,
        )
    }
}
