package com.selritix.ui.home

import com.selritix.GameInfo

/**
 * The result depends only on state.layout, so every index gives the same type.
 */
class IndexedItemLayoutName(
    private val items: List<GameInfo>,
    private val state: HomeUiState,
) : (Int) -> Any? {
    // Items share a content type per layout, so grid and list cells are not reused for each other.
    override fun invoke(index: Int): String {
        items[index]

        return state.layout.name
    }

}
