package com.selritix.runtime

import com.selritix.AchievementsProgress
import com.selritix.EmuState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Snapshots once if the game is not running; otherwise after an initial delay and then every two minutes.
internal suspend fun MainActivityRuntime.snapshotAchievementsWhileRunning() {
    // Read once, so every snapshot in the loop uses the serial current at start.
    val serialSnapshot = MainActivityRuntime.currentGame.value?.serialNumber
    if (MainActivityRuntime.eState.value != EmuState.RUNNING) {
        return withContext(Dispatchers.IO) { AchievementsProgress.snapshot(serialSnapshot) }
    }
    kotlinx.coroutines.delay(15_000)
    // Never returns on its own; it stops only when the calling coroutine is cancelled.
    while (true) {
        withContext(Dispatchers.IO) { AchievementsProgress.snapshot(serialSnapshot) }
        kotlinx.coroutines.delay(120_000)
    }
}
