package com.selritix.ui.saves

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.iefriends.pcsx2.NativeApp

/**
 * Restores the autosave (with no game running, starts its game to restore it), then calls [onBack] on
 * the main thread; a failed load sets [failure] instead.
 */
internal suspend fun CoroutineScope.loadAutosave(onBack: () -> Unit, failure: MutableState<String?>) {
    val ok = if (!gameRunning()) bootWithState(readAutosaveGamePath(), null) else runCatching { NativeApp.loadAutosaveState() }.getOrDefault(false)
    val hardcore = !ok && runCatching { NativeApp.isHardcoreMode() }.getOrDefault(false)
    withContext(Dispatchers.Main) {
        if (ok) onBack() else failure.value = if (hardcore) "savestate.error.hardcore" else "savestate.error.load"
    }
}
