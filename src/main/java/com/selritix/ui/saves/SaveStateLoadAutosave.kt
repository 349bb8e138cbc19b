package com.selritix.ui.saves

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.iefriends.pcsx2.NativeApp

/** Restores the autosave, then calls [onBack] on the main thread. */
private suspend fun CoroutineScope.loadAutosave(onBack: () -> Unit) {
    NativeApp.loadAutosaveState()
    // If loading throws, onBack is never called; otherwise it runs on Main.
    withContext(Dispatchers.Main) { onBack() }
}
