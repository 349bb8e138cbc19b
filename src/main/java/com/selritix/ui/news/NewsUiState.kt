/*
 * Immutable news screen snapshot: items, loading flag, and whether items came from the cache.
 */
package com.selritix.ui.news

import com.selritix.News

data class NewsUiState(
    val items: List<News.Item> = emptyList(),
    val loading: Boolean = false,
    val fromCache: Boolean = false,
)
