/*
 * Adapts a span function that needs the game into the grid's (scope, index) span form by looking
 * the game up in a fixed list; an index outside that list makes the lookup throw.
 */
package com.selritix.ui.home

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.selritix.GameInfo

class IndexedItemSpan(
    private val span: LazyGridItemSpanScope.(Int, GameInfo) -> GridItemSpan,
    private val items: List<GameInfo>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return spanOf(scope, index)
    }

    /**
     * Gives the same result as invoke, for example index 2 yields span(scope, 2, items[2]).
     */
    fun spanOf(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(scope, index, items[index])
    }
}
