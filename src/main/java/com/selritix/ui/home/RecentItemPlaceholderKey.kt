package com.selritix.ui.home

import com.selritix.GameInfo

/**
 * The recents row's content type: every index yields null, so all recent cards share one type.
 */
class RecentItemPlaceholderKey(
    private val items: List<GameInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]

        return null
    }
}
