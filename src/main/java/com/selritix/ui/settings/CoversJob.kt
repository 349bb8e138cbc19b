/*
 * Runs the cover download on the IO dispatcher and turns its result or failure into a localized
 * status message, clearing busy on both paths. Ps1Library.rescan is incremented only after a
 * result was obtained, not when the run failed.
 */
package com.selritix.ui.settings

import android.content.Context
import androidx.compose.runtime.MutableState
import com.selritix.core.Ps1Library
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    internal suspend fun runCovers(
        context: Context,
        coverStatus: MutableState<String?>,
        busy: MutableState<Boolean>
    ) {
        // A failure (e.g. no server set) shows its message and ends the run.
        val result = withContext(Dispatchers.IO) { runCatching { coverScanResult(context, coverStatus) } }
            .getOrElse { coverStatus.value = it.message ?: I18n.get("app.covers.failed"); busy.value = false; return }
        // For example, -1 shows the none message, 0 the up-to-date message, and 3 replaces %d in
        // the done message with 3.
        coverStatus.value = when {
            result < 0 -> I18n.get("app.covers.none")
            result == 0 -> I18n.get("app.covers.upToDate")
            else -> I18n.get("app.covers.done").replace("%d", result.toString())
        }
        busy.value = false
        Ps1Library.rescan.value += 1
    }
