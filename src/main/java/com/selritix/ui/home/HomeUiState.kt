package com.selritix.ui.home

import com.selritix.GameInfo

/** How the library lays out its games; toggleLayout cycles through them in this order. */
enum class LibraryLayout { Grid, List, Shelf }

/** The part of the library screen that gamepad moves act on. */
enum class HomeZone { Toolbar, Search, Recents, Grid }

/**
 * What the library screen shows: [visibleGames] is the library filtered by [query] and ordered by
 * [sort]; [selectedIndex] points into it (-1 = none); [initialized] turns true with the first scan.
 */
data class HomeUiState(
    val initialized: Boolean = false,
    val layout: LibraryLayout = LibraryLayout.Grid,
    val sort: HomeSort = HomeSort.Title,
    val query: String = "",
    val visibleGames: List<GameInfo> = emptyList(),
    val recents: List<GameInfo> = emptyList(),
    val selectedIndex: Int = -1,
)
