/*
 * Holds the library screen's state: the full game list stays private, and Compose reads a
 * HomeUiState derived from it. Every change except setSelection goes through update, which
 * rebuilds the filtered and sorted visibleGames and the recents row from the list, the query, the
 * sort, PlayTime and the recents cut-off. Startup shows a cached list loaded on the IO dispatcher
 * until sync or refresh finishes a real scan. Layout, sort and the recents cut-off are saved in
 * MainActivityRuntime.prefs.
 */
package com.selritix.ui.home

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.GameInfo
import com.selritix.PlayTime
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The library: the scanned games, the search, sort, layout and selection, and the recently played row. */
class HomeViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = GameLibraryRepository(app)
    /**
     * A getter, so prefs is read from MainActivityRuntime on each use.
     */
    private val prefs get() = MainActivityRuntime.prefs
    private var games: List<GameInfo> = emptyList()
    /**
     * The last folders and counter pair scanned; null at first, so the first sync always scans.
     */
    private var scanned: Any? = null
    private var scanJob: Job? = null

    /**
     * Unknown or missing saved names fall back to Grid and Title.
     */
    val state = mutableStateOf(
        HomeUiState(
            layout = enumOr(prefs.getString(LAYOUT_KEY, null), LibraryLayout.Grid),
            sort = enumOr(prefs.getString(SORT_KEY, null), HomeSort.Title),
        ),
    )

    init {
        viewModelScope.launch {
            val cached = withContext(Dispatchers.IO) { repo.loadCached().games }
            // The cache applies only if no scan has finished first and it holds games; otherwise
            // the loading state waits for the scan.
            if (!state.value.initialized && cached.isNotEmpty()) {
                games = cached
                update { it.copy(initialized = true) }
            }
        }
    }

    /** Scans again when the library folders or the rescan counter differ from the last scan. */
    fun sync(dirs: List<String>, rescan: Int) {
        // Pair equality compares the folder lists by content and the counters by value.
        if (scanned == dirs to rescan) return
        scanned = dirs to rescan
        refresh()
    }

    fun refresh() {
        // Cancelling the previous job keeps a slower, older scan from overwriting newer results.
        scanJob?.cancel()
        scanJob = viewModelScope.launch {
            val dirs = MainActivityRuntime.romsDirs.value
            // A failed scan keeps the games already held, whether from the cache or the last scan.
            games = withContext(Dispatchers.IO) { runCatching { repo.scan(dirs) }.getOrDefault(games) }
            // This flag is set even when the scan fails or finds nothing, so the screen moves on
            // from loading to the empty message.
            update { it.copy(initialized = true) }
        }
    }

    fun launch(game: GameInfo) = MainActivityRuntime.launchGame(game)

    fun setSelection(index: Int) {
        // This skips update, since a selection change cannot alter the filter or the order.
        state.value = state.value.copy(selectedIndex = index)
    }

    fun setQuery(query: String) = update { it.copy(query = query, selectedIndex = -1) }

    fun setSort(sort: HomeSort) {
        prefs.edit().putString(SORT_KEY, sort.name).apply()
        update { it.copy(sort = sort) }
    }

    fun toggleLayout() {
        // Layouts cycle by ordinal: Shelf (2) gives (2 + 1) % 3 = 0, which is Grid.
        val next = LibraryLayout.entries[(state.value.layout.ordinal + 1) % LibraryLayout.entries.size]
        prefs.edit().putString(LAYOUT_KEY, next.name).apply()
        update { it.copy(layout = next) }
    }

    /** Empties the recently played row; play times are kept for the sort. */
    fun clearRecents() {
        // Only games played after this moment reach the recents row; play times themselves are
        // left untouched.
        prefs.edit().putLong(RECENTS_CLEARED_KEY, System.currentTimeMillis()).apply()
        update { it }
    }

    /** Re-reads the play times behind the recents row and the RecentlyPlayed sort. */
    fun playTimesChanged() = update { it }

    private fun update(change: (HomeUiState) -> HomeUiState) {
        val s = change(state.value)
        // The query is trimmed, so "  ff " matches the same games as "ff".
        val q = s.query.trim()
        // The repository keeps the games sorted by title.
        val byTitle = games.filter {
            // A game with a null serial number can match only by title.
            q.isEmpty() || it.title.contains(q, ignoreCase = true) || it.serialNumber?.contains(q, ignoreCase = true) == true
        }
        val visible = when (s.sort) {
            HomeSort.Title -> byTitle
            // sortedByDescending is stable, so games with equal values keep their title order.
            HomeSort.RecentlyPlayed -> byTitle.sortedByDescending { PlayTime.lastPlayed(it.settingsKey) }
            HomeSort.Compatibility -> byTitle.sortedByDescending { it.compatibility }
        }
        val clearedAt = prefs.getLong(RECENTS_CLEARED_KEY, 0L)
        // Recents come from the whole library, not the filtered list. With no cut-off saved, any
        // play time above 0 counts.
        val recents = games.map { it to PlayTime.lastPlayed(it.settingsKey) }.filter { it.second > clearedAt }
            .sortedByDescending { it.second }.take(RECENTS_MAX).map { it.first }
        // The selection is clamped to the new list: 8 with 5 visible games becomes 4, and an empty
        // list gives -1.
        state.value = s.copy(visibleGames = visible, recents = recents, selectedIndex = s.selectedIndex.coerceAtMost(visible.lastIndex))
    }

    private companion object {
        const val LAYOUT_KEY = "library.layout"
        const val SORT_KEY = "library.sort"
        const val RECENTS_CLEARED_KEY = "library.recentsClearedAt"
        const val RECENTS_MAX = 12

        /**
         * A null or unknown name yields the default.
         */
        inline fun <reified E : Enum<E>> enumOr(name: String?, default: E): E =
            enumValues<E>().firstOrNull { it.name == name } ?: default
    }
}
