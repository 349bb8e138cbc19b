/*
 * Refreshes the diagnostics report and returns whatever DiagnosticsReport.refresh returns.
 */
package com.selritix.ui.settings

import android.content.Context
import com.selritix.DiagnosticsReport

    internal suspend fun logPickerResult(context: Context) =
        DiagnosticsReport.refresh(context)
