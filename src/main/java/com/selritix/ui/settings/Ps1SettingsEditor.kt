package com.selritix.ui.settings

import android.content.Context

import androidx.compose.runtime.MutableState

import com.selritix.config.Ps1Settings
import com.selritix.config.Ps1SettingsStore
import com.selritix.core.Ps1Display
import com.selritix.core.Ps1Emulation
import com.selritix.core.Ps1Pacing
import com.selritix.core.Ps1Textures

/**
 * Live PS1 settings editor for one scope. A non-null [gameKey] edits that game's settings;
 * null edits the global scope. Every write re-pushes the full PS1 bundle and invalidates
 * [Ps1Pacing].
 */
internal class Ps1SettingsEditor(
    private val context: Context,
    private val state: MutableState<Ps1Settings>,
    private val gameKey: String? = null,
) {
    /**
     * Replaces the in-memory value with the stored one for this scope, dropping any edit that only
     * reached memory.
     */
    fun reload() {
        state.value = Ps1SettingsStore.load(context, gameKey)
    }

    val value: Ps1Settings get() = state.value

    /**
     * When the store write throws, the transform runs on the in-memory value only, so state and
     * stored settings can differ until the next reload.
     */
    fun update(transform: Ps1Settings.() -> Ps1Settings) {
        // If the store write fails, still apply the transform to the in-memory state.
        val updated = runCatching { Ps1SettingsStore.update(context, gameKey, transform) }
            .getOrElse { state.value.transform() }
        state.value = updated
        Ps1Pacing.invalidate()
        // Push the whole bundle (not just pacing) so display/emulation/texture changes are live too.
        Ps1Pacing.push(context)
        Ps1Display.push(context)
        Ps1Emulation.push(context)
        Ps1Textures.push(context)
    }
}
