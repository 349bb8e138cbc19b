/*
 * Pushes the runtime pacing options to the core, reusing one loaded copy of the settings until
 * invalidate is called.
 */
package com.selritix.core

import android.content.Context
import com.selritix.config.Ps1Settings
import com.selritix.config.Ps1SettingsStore

/** Frame pacing of the active PS1 settings (global plus the running game's overrides). */
object Ps1Pacing {
    /**
     * Volatile, so a null written by invalidate on another thread is seen by the next push.
     */
    @Volatile private var cached: Ps1Settings? = null

    /** Drops the cached settings, so the next [push] reads them again. */
    fun invalidate() {
        cached = null
    }

    fun push(ctx: Context) {
        // Loads the settings once after each invalidate; later pushes send the cached values.
        val s = cached ?: Ps1SettingsStore.active(ctx).also { cached = it }
        Ps1Config.push(
            "runtime",
            mapOf(
                "frame_limit" to s.frameLimit,
                "speed_percent" to s.speedPercent,
                "fps_limit" to s.fpsLimit,
                "fast_forward_speed" to s.fastForwardSpeed,
                "frame_skip" to s.frameSkip,
            ),
        )
    }
}
