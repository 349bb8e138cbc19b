/*
 * Reads the active PS1 settings once and pushes them in three groups to the core: emulation, then
 * audio, then input.
 */
package com.selritix.core

import android.content.Context
import com.selritix.config.Ps1SettingsStore

/** Emulation, audio and input options of the active PS1 settings. */
object Ps1Emulation {
    fun push(ctx: Context) {
        val s = Ps1SettingsStore.active(ctx)
        Ps1Config.push(
            "emulation",
            mapOf(
                "rewind" to s.rewind,
                "rewind_seconds" to s.rewindSeconds,
                "rewind_frequency" to s.rewindFrequency,
                "runahead" to s.runahead,
            ),
        )
        // Each Ps1Config.push commits on its own, so one call sends three commits, in this order.
        Ps1Config.push(
            "audio",
            mapOf(
                "volume" to s.audioVolume,
                "fast_forward_volume" to s.audioFastForwardVolume,
                "muted" to s.audioMuted,
                "mute_fast_forward" to s.audioMuteFastForward,
                "swap_channels" to s.audioSwapChannels,
                "skip_reverb" to s.audioSkipReverb,
            ),
        )
        // Only the options listed here are sent. Audio buffer, driver and background playback are
        // not part of this push.
        Ps1Config.push(
            "input",
            mapOf("analog_mode_default" to s.analogModeDefault, "multitap" to s.multitap),
        )
    }
}
