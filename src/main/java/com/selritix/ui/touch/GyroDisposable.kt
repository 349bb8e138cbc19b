/*
 * Cleanup for a Compose disposable effect: it clears the runtime's gyro recenter hook, then stops
 * the gyroscope input.
 */
package com.selritix.ui.touch

import androidx.compose.runtime.DisposableEffectResult
import com.selritix.input.AndroidGyroscopeInput
import com.selritix.runtime.MainActivityRuntime

internal class GyroDisposable(
    private val gyro: AndroidGyroscopeInput
) : DisposableEffectResult {
    override fun dispose() {
        MainActivityRuntime.setGyroRecenterHook(null)
        gyro.stop()
    }
}
