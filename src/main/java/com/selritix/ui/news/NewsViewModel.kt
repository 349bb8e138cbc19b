/*
 * Fetches news on the IO dispatcher inside the view model's scope and publishes the result as
 * Compose state; repeat calls are skipped unless forced.
 */
package com.selritix.ui.news

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.News
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewsViewModel(application: Application) : AndroidViewModel(application) {
    private var loaded = false
    val state = mutableStateOf(NewsUiState())

    // Auto load hanya sekali per instance VM, kecuali force = true.
    fun load(force: Boolean = false) {
        if (loaded && !force) return
        // The flag is set before the fetch finishes, so a second non-forced call made while
        // loading also returns early.
        loaded = true
        // copy keeps the current items on screen while the fetch runs.
        state.value = state.value.copy(loading = true)
        viewModelScope.launch {
            val res = withContext(Dispatchers.IO) {
                // Any exception from News.fetch becomes null, so a failure shows an empty list
                // with fromCache false instead of crashing.
                runCatching { News.fetch(getApplication<Application>(), force) }.getOrNull()
            }
            // This builds a fresh state rather than copying, so it clears loading and drops
            // earlier items when the fetch fails.
            state.value = NewsUiState(
                items = res?.items ?: emptyList(),
                loading = false,
                fromCache = res?.fromCache == true,
            )
        }
    }
}
