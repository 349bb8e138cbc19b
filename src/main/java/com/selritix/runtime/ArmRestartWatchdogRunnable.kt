/*
 * Completes a pending restart once the previous VM has fully stopped. Each run reads the restart
 * flag under vmLifecycleLock. While the run loop or the native VM is still active, it reposts
 * itself every 250 ms. When both have stopped, it rechecks under the lock, clears the restart and
 * stop flags in one step, and calls start() outside the lock.
 */
package com.selritix.runtime

import android.os.Handler
import com.selritix.runtime.MainActivityRuntime.Companion.start
import com.selritix.runtime.MainActivityRuntime.Companion.vmLifecycleLock
import com.selritix.runtime.MainActivityRuntime.Companion.vmRestartAfterStop
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunGeneration
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunLoopActive
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import kotlin.jvm.internal.Ref
import kr.co.iefriends.pcsx2.NativeApp

/**
 * The counter is a Ref.IntRef passed in, so it persists across reposts and the caller holding the
 * same reference can see it.
 */
class ArmRestartWatchdogRunnable(
        private val attempts: Ref.IntRef,
        private val handler: Handler,
        private val runGeneration: Long,
) : Runnable {

    override fun run() {
        val shouldRestart =
                synchronized(vmLifecycleLock) {
                    vmRunGeneration == runGeneration && vmRestartAfterStop
                }
        if (!shouldRestart) return
        // If hasActiveVM throws, the VM is treated as gone, so a native failure does not block the
        // restart.
        val safePollLoopStopped = !vmRunLoopActive && runCatching { !NativeApp.hasActiveVM() }.getOrDefault(true)
        if (!safePollLoopStopped) {
            // Pre-increment gives up on the 24th busy check, after about 23 reposts or roughly
            // 5.75 s. vmRestartAfterStop stays set when it gives up.
            if (++attempts.element >= 24) return
            handler.postDelayed(this, 250L)
            return
        }
        val startNow =
                synchronized(vmLifecycleLock) {
                    // Everything is checked again under the lock, because the run loop or
                    // generation may have changed since the unlocked check above.
                    if (vmRunGeneration != runGeneration || vmRunLoopActive || runCatching { NativeApp.hasActiveVM() }.getOrDefault(false)) {
                        false
                    } else {
                        // The pending flag is read and cleared inside one critical section. This
                        // means only one of this runnable and StartVmTask.onStopPosted, which
                        // consumes the same flag, can act on a given restart request.
                        val pending = vmRestartAfterStop
                        vmRestartAfterStop = false
                        vmStopInProgress = false
                        pending
                    }
                }
        if (startNow) start()
    }
}
