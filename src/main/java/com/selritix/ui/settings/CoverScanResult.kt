/*
 * Gathers cover serials from the game library and downloads the missing covers, writing "done /
 * total" progress into coverStatus.
 */
package com.selritix.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.core.Ps1Covers
import com.selritix.data.library.GameLibraryRepository
import com.selritix.runtime.MainActivityRuntime

    internal suspend fun coverScanResult(
        context: Context,
        coverStatus: MutableState<String?>
    ): Int {
        val repo = GameLibraryRepository(context)
        // Prefer the cached scan; fall back to a live scan only if the cache is empty.
        val games = repo.loadCached().games.ifEmpty {
            // A failing live scan becomes an empty list rather than an exception, so it ends in
            // -1.
            runCatching { repo.scan(MainActivityRuntime.romsDirs.value) }.getOrDefault(emptyList())
        }
        val serials = games.mapNotNull { it.coverSerial }
        // -1 means no game has a serial, which runCovers keeps apart from a download count of 0.
        if (serials.isEmpty()) return -1
        return Ps1Covers.downloadMissing(serials) { done, total ->
            coverStatus.value = "$done / $total"
        }
    }
