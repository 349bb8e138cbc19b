package com.selritix.ui.saves

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.co.iefriends.pcsx2.NativeApp

/**
 * Saves to or loads from [slot]; on success pops back, on failure records a message key
 * describing the cause.
 */
internal class SaveStateSlotHandler(
    private val scope: CoroutineScope,
    private val mode: SaveMode,
    private val onBack: () -> Unit,
    private val failure: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(slot: Int) {
        // Native save and load run off the main thread; UI state is set back on Main.
        scope.launch(Dispatchers.IO) {
            val load = mode == SaveMode.Load
            // A load the user cancels through the guard isn't an error, so no failure message.
            var cancelled = false
            // With no game running, a load starts the game and pops back there (see bootWithState).
            val boot = load && !gameRunning()
            val ok = when (mode) {
                SaveMode.Save -> NativeApp.saveStateToSlot(slot)
                SaveMode.Load -> if (boot) bootWithState(loadGamePathSlot(slot), slot, onBack) else when (SaveStateGuard.load(slot)) {
                    SaveStateGuard.Outcome.Loaded -> true
                    // The user chose not to proceed, so stay quiet.
                    SaveStateGuard.Outcome.Cancelled -> {
                        cancelled = true
                        false
                    }
                    SaveStateGuard.Outcome.Failed -> false
                }
            }
            // Only probe the failure reason when something actually failed.
            val busy = !ok && mode == SaveMode.Save && runCatching { NativeApp.isMemcardBusy() }.getOrDefault(false)
            // Hardcore is checked for saves and loads alike, and outranks memcard busy.
            val hardcore = !ok && runCatching { NativeApp.isHardcoreMode() }.getOrDefault(false)
            withContext(Dispatchers.Main) {
                if (ok) {
                    // Success clears any earlier message before popping back.
                    failure.value = null
                    if (!boot) onBack()
                } else if (cancelled) {
                    // A cancelled load also clears any earlier message, without calling onBack.
                    failure.value = null
                } else {
                    // Most specific cause first; otherwise a generic save or load message.
                    failure.value =
                        when {
                            hardcore -> "savestate.error.hardcore"
                            busy -> "savestate.error.memcardBusy"
                            // Loads reach here only outside hardcore, since busy is always false
                            // for loads.
                            load -> "savestate.error.load"
                            else -> "savestate.error.save"
                        }
                }
            }
        }
    }
}
