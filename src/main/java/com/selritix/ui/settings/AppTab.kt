package com.selritix.ui.settings

import android.content.Context
import android.widget.Toast
import com.selritix.DiagnosticExportGate
import com.selritix.i18n.I18n
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun showLogExportResult(context: Context) {
    // Export blocks on IO; the toast below runs afterwards, back on the caller's dispatcher.
    val result = withContext(Dispatchers.IO) {
        exportLogsResult(context)
    }

    // With no else branch, every new Result value needs its own message here.
    val messageKey = when (result) {
        DiagnosticExportGate.Result.SUCCESS -> "app.logs.saved"
        DiagnosticExportGate.Result.FAILED -> "app.logs.failed"
        DiagnosticExportGate.Result.BUSY -> "app.logs.busy"
    }
    Toast.makeText(context, I18n.get(messageKey), Toast.LENGTH_LONG).show()
}
