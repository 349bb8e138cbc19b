/*
 * Turns an (index, game) key function into an index-only lookup over a fixed game list.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

class IndexedItemKey(
    private val key: (Int, GameInfo) -> Any,
    private val items: List<GameInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
