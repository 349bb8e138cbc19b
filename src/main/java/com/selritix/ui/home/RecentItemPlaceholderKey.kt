package com.selritix.ui.home

import com.selritix.GameInfo

/**
 * Every index yields null, so a lazy list using this as key falls back to position.
 */
class RecentItemPlaceholderKey(
    private val items: List<GameInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]

        return null
    }
}
