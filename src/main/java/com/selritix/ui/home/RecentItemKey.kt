/*
 * Index-only key lookup built from an (index, game) key function over a fixed list of recent
 * games.
 */
package com.selritix.ui.home

import com.selritix.GameInfo

class RecentItemKey(
    private val key: (Int, GameInfo) -> Any,
    private val items: List<GameInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }

}
