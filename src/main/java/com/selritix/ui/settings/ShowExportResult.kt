/*
 * Clears busy, stores a localized success or failure message for a backup export with r.detail
 * substituted for %s, and shows it as a long Toast.
 */
package com.selritix.ui.settings

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.selritix.BackupManager
import com.selritix.i18n.I18n

    internal fun showExportResult(
        context: Context,
        r: BackupManager.BackupResult,
        busy: MutableState<Boolean>,
        status: MutableState<String?>
    ) {
        busy.value = false
        status.value = if (r.ok) I18n.get("app.backup.exported").replace("%s", r.detail)
            else I18n.get("app.backup.failed").replace("%s", r.detail)
        // The Toast reads status.value, so the message must be set first.
        Toast.makeText(context, status.value, Toast.LENGTH_LONG).show()
    }
