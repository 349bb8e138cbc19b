/*
 * StartVmTask is the suspend body of one game run. It marks the emulator running, resets input,
 * hides the library UI, and applies the per-game settings resolved from currentGame's settingsKey.
 * It then calls runVmThreadChecked with m_szGamefile. Whenever that call returns or throws, the
 * finally block posts onStopPosted to vmUiHandler. That handler either restarts at once, when a
 * restart was requested under vmLifecycleLock, or returns the UI to the library.
 */
package com.selritix.runtime

import com.selritix.ControllerSkinStore
import com.selritix.EmuState
import com.selritix.config.ConfigStore
import com.selritix.config.Ps1SettingsStore
import com.selritix.input.PadRouter
import com.selritix.runtime.MainActivityRuntime.Companion.applyRendererPrefs
import com.selritix.runtime.MainActivityRuntime.Companion.currentGame
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.emulationOwnsOrientation
import com.selritix.runtime.MainActivityRuntime.Companion.finishToLauncherIfRequested
import com.selritix.runtime.MainActivityRuntime.Companion.instance
import com.selritix.runtime.MainActivityRuntime.Companion.m_szGamefile
import com.selritix.runtime.MainActivityRuntime.Companion.onReturnedToLibrary
import com.selritix.runtime.MainActivityRuntime.Companion.runVmThreadChecked
import com.selritix.runtime.MainActivityRuntime.Companion.start
import com.selritix.runtime.MainActivityRuntime.Companion.startAutoProgressiveScanHold
import com.selritix.runtime.MainActivityRuntime.Companion.vmLifecycleLock
import com.selritix.runtime.MainActivityRuntime.Companion.vmRestartAfterStop
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunGeneration
import com.selritix.runtime.MainActivityRuntime.Companion.vmRunLoopActive
import com.selritix.runtime.MainActivityRuntime.Companion.vmStopInProgress
import com.selritix.runtime.MainActivityRuntime.Companion.vmUiHandler
import com.selritix.ui.ScreenPinning
import com.selritix.ui.WindowImpl
import kotlin.jvm.internal.Ref
import kr.co.iefriends.pcsx2.NativeApp

internal class StartVmTask(
        private val runGeneration: Ref.LongRef,
) : suspend () -> Unit {
    companion object {
        fun onStopPosted(generation: Ref.LongRef) {
            // A stop posted by an older run is ignored, so it cannot undo the state of a newer
            // one.
            if (vmRunGeneration != generation.element) return
            eState.value = EmuState.STOPPED
            Ps1SettingsStore.setActiveGame(MainActivityRuntime.appContext, null)
            ControllerSkinStore.applyForSerial(MainActivityRuntime.appContext, null)
            instance?.resetPadState()
            // Clearing both loop flags and taking the pending restart together under the lock lets
            // exactly one consumer act on the request. ArmRestartWatchdogRunnable consumes the
            // same flag.
            val restart = synchronized(vmLifecycleLock) {
                vmRunLoopActive = false
                vmStopInProgress = false
                val pending = vmRestartAfterStop
                vmRestartAfterStop = false
                pending
            }
            // A restart skips the library UI and goes straight into a new start.
            if (restart) {
                start()
                return
            }
            WindowImpl.toolbarVisible.value = true
            WindowImpl.showLibrary.value = false
            WindowImpl.overlayVisible.value = false
            onReturnedToLibrary()
            finishToLauncherIfRequested()
        }
    }

    override suspend fun invoke() {
        try {
            // RUNNING is set first, so pollers that stop on STOPPED do not exit while setup is
            // underway.
            eState.value = EmuState.RUNNING
            println(
                    "@@ANDROID_START_VM@@ kind=game path=${m_szGamefile.take(240)}",
            )
            // Pad state is cleared, so input held in the library or a previous run is not
            // delivered to the new VM.
            PadRouter.reset()
            instance?.resetPadState()
            WindowImpl.showLibrary.value = false
            WindowImpl.overlayVisible.value = false
            WindowImpl.toolbarVisible.value = false
            emulationOwnsOrientation = true
            instance?.let { ScreenPinning.start(it) }
            applyRendererPrefs()
            // The same settingsKey, possibly null, selects the PS1 settings, controller skin, and
            // resolved config, so all three follow one identity.
            Ps1SettingsStore.setActiveGame(MainActivityRuntime.appContext, currentGame.value?.settingsKey)
            ControllerSkinStore.applyForSerial(MainActivityRuntime.appContext, currentGame.value?.settingsKey)
            val settings = ConfigStore.resolveForGame(currentGame.value?.settingsKey)
            // A failure to set affinity is ignored and does not prevent the VM from starting.
            runCatching { NativeApp.setAffinityMode(settings.affinityMode) }
            if (settings.autoProgressiveScan) startAutoProgressiveScanHold()
            runVmThreadChecked(m_szGamefile, "game")
        } finally {
            // Posting from finally ensures the stop handling runs on vmUiHandler's thread even
            // when runVmThreadChecked throws or the coroutine is cancelled.
            vmUiHandler.post { onStopPosted(runGeneration) }
        }
    }
}
