/*
 * Starts or stops pause-menu music, retrying the start briefly.
 */
package com.selritix.runtime

import com.selritix.PauseMusic
import kotlinx.coroutines.delay

internal suspend fun MainActivityRuntime.playPauseMusic(pauseMenuUp: Boolean) {
    if (pauseMenuUp) {
        // Makes up to 3 start attempts, waiting 250 ms after each one that fails.
        var attempt = 0
        while (attempt < 3) {
            PauseMusic.start(this)
            if (PauseMusic.isPlaying()) break
            delay(250L)
            attempt++
        }
    } else {
        PauseMusic.stop()
    }
}
