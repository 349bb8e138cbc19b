package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.selritix.BackupManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    internal suspend fun importBackup(
        context: Context,
        uri: Uri,
        busy: MutableState<Boolean>,
        status: MutableState<String?>
    ) {
        // The stream I/O runs on IO. A null stream or any exception becomes a failed result, so
        // busy is always cleared afterwards.
        val r = withContext(Dispatchers.IO) { runCatching {
            context.contentResolver.openInputStream(uri)?.use { BackupManager.restore(context, it) }
                ?: BackupManager.BackupResult(false, "could not open file")
        }.getOrElse { BackupManager.BackupResult(false, it.message ?: "failed") } }
        withContext(Dispatchers.Main) { showImportResult(context, r, busy, status) }
    }
