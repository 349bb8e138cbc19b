/*
 * Fetches the remote driver list on the IO dispatcher, stores it in the given state, and only then
 * clears the loading flag.
 */
package com.selritix.ui.common

import androidx.compose.runtime.MutableState
import com.selritix.CustomDriver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRemoteDrivers(
    remote: MutableState<List<CustomDriver.RemoteDriver>>,
    loadingRemote: MutableState<Boolean>
) {
    val fetched = withContext(Dispatchers.IO) { CustomDriver.fetchRemote() }
    remote.value = fetched
    loadingRemote.value = false
}
