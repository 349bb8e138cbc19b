/*
 * Tells the game surface whether a game session is active.
 */
package com.selritix.runtime

import com.selritix.EmuState
import com.selritix.runtime.MainActivityRuntime.Companion.eState
import com.selritix.runtime.MainActivityRuntime.Companion.surface

internal fun MainActivityRuntime.updateSurfaceGameActive() {
    // Only RUNNING and PAUSED count as active. With no surface set, nothing happens.
    val active = eState.value == EmuState.RUNNING || eState.value == EmuState.PAUSED
    surface.value?.setGameActive(active)
}
