/*
 * Follows the same steps as loadRemoteDrivers: it fetches the remote list off the main thread,
 * stores it, then turns the loading flag off.
 */
package com.selritix.ui.common

import androidx.compose.runtime.MutableState
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRemoteDriversAlt(
    remote: MutableState<List<CustomDriver.RemoteDriver>>,
    loadingRemote: MutableState<Boolean>
) {
    val fetched = withContext(Dispatchers.IO) { CustomDriver.fetchRemote() }
    remote.value = fetched
    loadingRemote.value = false
}
