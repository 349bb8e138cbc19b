/*
 * Downloads a remote driver on the IO dispatcher while its id is marked busy, then refreshes the
 * installed list, selects the new driver and reports its name, or shows the failure text.
 */
package com.selritix.ui.common

import android.content.Context
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.MutableState

suspend fun downloadAndInstall(
    rd: CustomDriver.RemoteDriver,
    context: Context,
    refreshInstalled: () -> Unit,
    busyId: MutableState<String?>,
    message: MutableState<String?>,
    installedOkMsg: String,
    downloadFailedMsg: String,
) {
    busyId.value = rd.id
    message.value = null
    val d = withContext(Dispatchers.IO) { CustomDriver.download(context, rd) }
    // The busy mark is cleared before branching, so it ends on both a success and a null result.
    busyId.value = null
    if (d != null) {
        refreshInstalled()
        selectDriver(d.id)
        message.value = "$installedOkMsg ${d.name}"
    } else {
        message.value = downloadFailedMsg
    }
}
