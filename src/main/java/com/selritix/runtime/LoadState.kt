/*
 * Loads a save-state slot, shows a toast for the outcome, and can hand off a callback to the main
 * thread.
 */
package com.selritix.runtime

import android.os.Handler
import android.os.Looper
import com.selritix.i18n.I18n
import com.selritix.ui.GameOsd
import com.selritix.ui.saves.SaveStateGuard

/**
 * onLoaded runs for every outcome, including Cancelled and Failed.
 */
internal suspend fun MainActivityRuntime.loadStateSlot(
    slot: Int,
    onLoaded: (() -> Unit)? = null,
) {
    // Load through [SaveStateGuard], report the outcome, then run onLoaded
    // on the main thread.
    when (SaveStateGuard.load(slot)) {
        SaveStateGuard.Outcome.Loaded -> GameOsd.toast(I18n.get("savestate.loaded").replace("%d", slot.toString()))
        SaveStateGuard.Outcome.Cancelled -> GameOsd.toast(I18n.get("savestate.loadCancelled"))
        // A failed load is reported as an empty slot, with %d replaced by the slot number.
        SaveStateGuard.Outcome.Failed -> GameOsd.toast(I18n.get("savestate.slotEmpty").replace("%d", slot.toString()))
    }
    onLoaded?.let { fn -> Handler(Looper.getMainLooper()).post { fn() } }
}
