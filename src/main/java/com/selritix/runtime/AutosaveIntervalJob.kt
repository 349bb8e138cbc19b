package com.selritix.runtime

import com.selritix.EmuState
import kr.co.iefriends.pcsx2.NativeApp

// Periodic auto-save. Checks every 15 s and counts time only while RUNNING with no
// frontend surface covering the game; otherwise the count starts over. Saves once the
// configured interval (in minutes) has passed.
internal suspend fun MainActivityRuntime.Companion.runAutosaveInterval() {
    var lastSave = 0L
    while (true) {
        kotlinx.coroutines.delay(15_000)
        val mins = runCatching { prefs.getInt("autoSaveIntervalMin", 0) }.getOrDefault(0)
        if (mins > 0 &&
            eState.value == EmuState.RUNNING &&
            !com.selritix.ui.WindowImpl.frontendCovers) {
            val now = android.os.SystemClock.elapsedRealtime()
            // The first qualifying tick only starts the clock, so the first save comes one full
            // interval after play resumes. With 5 minutes, that is 300000 ms, checked on 15 s
            // ticks.
            if (lastSave == 0L) lastSave = now
            else if (now - lastSave >= mins * 60_000L) {
                runCatching { NativeApp.saveAutosaveState() }
                // Time is read again after the save, so the time spent saving does not count
                // toward the next interval.
                lastSave = android.os.SystemClock.elapsedRealtime()
            }
        } else {
            lastSave = 0L   // reset while paused/not-running/menu up
        }
    }
}
