package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selritix.BackupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    internal suspend fun exportBackup(
        context: Context,
        uri: Uri,
        busy: MutableState<Boolean>,
        status: MutableState<String?>
    ) {
        // The stream I/O runs on IO. Every failure, whether a null stream or a thrown exception,
        // becomes a failed result, so busy is always cleared.
        val r = withContext(Dispatchers.IO) { runCatching {
            context.contentResolver.openOutputStream(uri)?.use { BackupManager.export(context, it) }
                ?: BackupManager.BackupResult(false, "could not open destination")
        }.getOrElse { BackupManager.BackupResult(false, it.message ?: "failed") } }
        // Switches to Main for the Compose state and Toast.
        withContext(Dispatchers.Main) { showExportResult(context, r, busy, status) }
    }
