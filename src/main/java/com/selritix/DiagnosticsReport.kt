/*
 * Builds a plain-text diagnostics file from build and device details, the emulator state, the
 * global settings map and recent logcat output. The file is written under a timestamped name, so
 * each call adds a new file.
 */
package com.selritix

import android.content.Context
import android.os.Build
import com.selritix.config.ConfigStore
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** A text report for bug reports: app, device, emulator state, settings and this process's log. */
object DiagnosticsReport {
    /** Writes the report to <external files>/logs/diagnostics-<time>.txt (filesDir/logs without one) and returns it. */
    fun refresh(ctx: Context): File {
        val dir = (ctx.getExternalFilesDir("logs") ?: File(ctx.filesDir, "logs")).apply { mkdirs() }
        val log = runCatching {
            // Reads at most this process's last 2000 log lines; if the command fails, the log
            // section is empty.
            Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-t", "2000", "--pid", android.os.Process.myPid().toString()))
                .inputStream.bufferedReader().readText()
        }.getOrDefault("")
        val text = buildString {
            appendLine("version ${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
            appendLine("device ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            appendLine("state ${MainActivityRuntime.eState.value}, game ${MainActivityRuntime.currentGame.value?.settingsKey}")
            // A failure to load settings prints null instead of stopping the report.
            appendLine("settings ${runCatching { ConfigStore.loadGlobal().toMap() }.getOrNull()}")
            appendLine()
            append(log)
        }
        // The yyyyMMdd-HHmmss pattern makes file names sort by time, and Locale.US keeps the
        // digits ASCII.
        val stamp = SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(Date())
        return File(dir, "diagnostics-$stamp.txt").apply { writeText(text) }
    }
}
