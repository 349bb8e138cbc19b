package com.selritix.ui.settings

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.selritix.BackupManager
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime

    internal fun showImportResult(
        context: Context,
        r: BackupManager.BackupResult,
        busy: MutableState<Boolean>,
        status: MutableState<String?>
    ) {
        busy.value = false
        status.value = if (r.ok) I18n.get("app.backup.imported").replace("%s", r.detail)
            else I18n.get("app.backup.failed").replace("%s", r.detail)
        Toast.makeText(context, status.value, Toast.LENGTH_LONG).show()
        // Restarts only after a successful restore, once the long Toast (3.5 s) has been shown.
        // Failures leave the app running.
        if (r.ok) Handler(Looper.getMainLooper()).postDelayed({ MainActivityRuntime.restartApp(context) }, 3500)
    }
