/*
 * Installs a driver from a Uri on the IO dispatcher while an import is marked busy, then refreshes
 * the installed list, selects the driver and reports its name, or shows the failure text.
 */
package com.selritix.ui.common

import android.content.Context
import android.net.Uri
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState

suspend fun importDriver(
    uri: Uri,
    context: Context,
    refreshInstalled: () -> Unit,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    installedOkMsg: String,
    importFailedMsg: String,
) {
    // A fixed key marks the import as busy, because a Uri has no driver id to use.
    busyId.value = "import"
    message.value = null
    val d = withContext(Dispatchers.IO) { CustomDriver.installFromUri(context, uri) }
    busyId.value = null
    if (d != null) {
        refreshInstalled()
        selectDriver(d.id)
        message.value = "$installedOkMsg ${d.name}"
    } else {
        message.value = importFailedMsg
    }
}
