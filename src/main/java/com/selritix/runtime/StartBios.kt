package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.input.PadRouter

internal fun MainActivityRuntime.Companion.startBiosRun(runGeneration: Long) {
    try {
        eState.value = EmuState.RUNNING; println("@@ANDROID_START_VM@@ kind=bios path=<empty>")
        // Reset pad routing and pad state before the VM starts so held-button
        // state doesn't carry over into BIOS boot.
        PadRouter.reset()
        instance?.resetPadState()
        emulationOwnsOrientation = true
        applyRendererPrefs()   // re-apply renderer prefs for this VM
        runVmThreadChecked(m_szGamefile, "BIOS")
    } finally {
        // This cleanup is posted from finally, so it runs even when the VM thread throws.
        vmUiHandler.post { onBiosStopPosted(runGeneration) }
    }
}

internal fun MainActivityRuntime.Companion.onBiosStopPosted(runGeneration: Long) {
            // A newer run has started meanwhile; leave its state alone.
            if (vmRunGeneration != runGeneration) return
            eState.value = EmuState.STOPPED
            instance?.resetPadState()
            // The restart flag is read and cleared under the lock, so a pending restart request is
            // used only once.
            val restart = synchronized(vmLifecycleLock) {
                vmRunLoopActive = false
                vmStopInProgress = false
                vmRestartAfterStop.also { vmRestartAfterStop = false }
            }
            if (restart) start() else onReturnedToLibrary()
}
