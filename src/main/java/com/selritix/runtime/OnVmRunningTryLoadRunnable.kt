/*
 * Loads a save state once emulation is visibly running. Each 250 ms poll compares the presented
 * frame count with the previous sample. After three consecutive increases, it loads the requested
 * slot, or the autosave when no slot was given. Waiting and failed loads share one budget of 60
 * attempts, and the runnable stops when the run generation changes or the emulator stops.
 */
package com.selritix.runtime

import android.os.Handler
import com.selritix.EmuState
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunGeneration
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import kr.co.iefriends.pcsx2.NativeApp

class OnVmRunningTryLoadRunnable(
        private val runGeneration: Long,
        private val handler: Handler,
        private val requestedSlot: Int?,
) : Runnable {
    var attempts = 0
    /**
     * -1 means no sample has been taken yet, so the first poll can never count as advancing.
     */
    var lastFrame = -1
    var advancingPolls = 0

    override fun run() {
        if (vmRunGeneration != runGeneration || vmStopInProgress || eState.value == EmuState.STOPPED)
                return
        val frame = runCatching { NativeApp.getPresentedFrameCount() }.getOrDefault(0)
        // A stall or drop resets the streak. For example, frames 0, 5, 9, 14 give streaks 0, 1, 2,
        // 3, so the load happens on the fourth run.
        advancingPolls = if (lastFrame >= 0 && lastFrame < frame) advancingPolls + 1 else 0
        lastFrame = frame
        if (advancingPolls < 3) {
            if (++attempts < 60) handler.postDelayed(this, 250L)
            return
        }
        // A thrown exception counts as a failed load.
        val loaded =
                runCatching {
                            if (requestedSlot != null)
                                    NativeApp.loadStateFromSlot(requestedSlot)
                            else NativeApp.loadAutosaveState()
                        }
                        .getOrDefault(false)
        // A successful load ends polling. A failure retries while the shared attempt budget lasts.
        if (!loaded && ++attempts < 60) handler.postDelayed(this, 250L)
    }
}
