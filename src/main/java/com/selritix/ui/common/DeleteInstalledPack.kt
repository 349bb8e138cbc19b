/*
 * Removes an installed shader pack on the IO dispatcher, then passes the caller's scope, installed
 * list, context and scanned presets on to refreshInstalled.
 */
package com.selritix.ui.common

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.selritix.ShaderRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes the pack off the main thread, then reloads the installed list.
internal suspend fun deleteInstalledPack(
    pack: ShaderRepo.InstalledPack,
    scope: CoroutineScope,
    installed: SnapshotStateList<ShaderRepo.InstalledPack>,
    context: Context,
    scanned: MutableState<List<PresetWithConfig>>,
) {
    withContext(Dispatchers.IO) { ShaderRepo.delete(pack) }
    // withContext suspends until delete returns, so the refresh starts only once the deletion has
    // finished.
    refreshInstalled(scope, installed, context, scanned)
}
