/*
 * Polls every 250 ms, for at most 60 attempts, until the native side reports at least one
 * presented frame. It then calls onVmRunning once and stops. Each run first exits if the run
 * generation changed, a stop is in progress, or the emulator is stopped. A failing native
 * frame-count call counts as no frame yet.
 */
package com.selritix.runtime

import android.os.Handler
import com.selritix.EmuState
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.onVmRunning
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunGeneration
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import kr.co.iefriends.pcsx2.NativeApp

class ScheduleVmRunningPollRunnable(
        private val runGeneration: Long,
        private val handler: Handler,
) : Runnable {
    var attempts = 0

    override fun run() {
        if (vmRunGeneration != runGeneration ||
                        vmStopInProgress ||
                        eState.value == EmuState.STOPPED
        ) return
        if (runCatching { NativeApp.getPresentedFrameCount() > 0 }.getOrDefault(false)) {
            onVmRunning()
            return
        }
        if (++attempts < 60) handler.postDelayed(this, 250L)
    }
}
