package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.LibraryMusic

internal suspend fun MainActivityRuntime.retryLibraryMusic() {
    // In any state other than STOPPED, library music is stopped instead of started.
    if (MainActivityRuntime.eState.value != EmuState.STOPPED) {
        LibraryMusic.stop(this)
        return
    }
    // Try to start playback up to 24 times, 500 ms apart, until it is playing.
    repeat(24) {
        LibraryMusic.start(this)
        if (LibraryMusic.isPlaying()) return
        // 24 tries at 500 ms each gives up after about 12 seconds, with no error.
        kotlinx.coroutines.delay(500)
    }
}
