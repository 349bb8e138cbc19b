package com.selritix.ui.saves

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.iefriends.pcsx2.NativeApp

/**
 * Restores the autosave (with no game running, starts its game to restore it, see [bootWithState]), then
 * calls [onBack] on the main thread; a failed load sets [failure] instead.
 */
internal suspend fun CoroutineScope.loadAutosave(onBack: () -> Unit, failure: MutableState<String?>) {
    val boot = !gameRunning()
    val ok = if (boot) bootWithState(readAutosaveGamePath(), null, onBack) else runCatching { NativeApp.loadAutosaveState() }.getOrDefault(false)
    val hardcore = !ok && runCatching { NativeApp.isHardcoreMode() }.getOrDefault(false)
    withContext(Dispatchers.Main) {
        if (!ok) failure.value = if (hardcore) "savestate.error.hardcore" else "savestate.error.load"
        else if (!boot) onBack()
    }
}
