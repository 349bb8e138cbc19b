/*
 * Drives the settings hub. load picks the scope from the optional game, resolves either per-game
 * or global settings into shared overlay state, and sets the visible category. selectCategory
 * switches pages, and resetCurrentScope restores one category's values, saves them and, when
 * conditions allow, pushes them to the emulator. The reset takes its game from uiState, so it
 * follows whatever load last stored there.
 */
package com.selritix.ui.settingshub

import android.app.Application

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel

import com.selritix.EmuState
import com.selritix.GameInfo
import com.selritix.MenuSfx
import com.selritix.config.ConfigStore
import com.selritix.config.Settings
import com.selritix.config.SettingsScope
import com.selritix.navigation.SettingsCategory
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.InGameOverlay
import com.selritix.ui.settings.Ps1Tab

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    val uiState: MutableState<SettingsUiState> = mutableStateOf(SettingsUiState())
    /**
     * The getter returns the overlay's shared state, so every write here changes the settings that
     * InGameOverlay reads.
     */
    val settings: MutableState<Settings> get() = InGameOverlay.settingsState
    /** Tab of the PS1 settings sheet shown over the hub; null when closed. */
    val ps1Sheet: MutableState<Ps1Tab?> = mutableStateOf(null)

    fun load(category: SettingsCategory, game: GameInfo?) {
        val serial = game?.settingsKey
        InGameOverlay.currentSerial.value = serial
        InGameOverlay.settingsScope.value = if (serial != null) SettingsScope.Game else SettingsScope.Global
        settings.value = if (serial != null) {
            ConfigStore.resolveForGame(serial)
        } else {
            ConfigStore.loadGlobal()
        }
        uiState.value = SettingsUiState(
            category = if (game != null && category == SettingsCategory.General) {
                SettingsCategory.Performance
            } else {
                category
            },
            game = game
        )
        // Closes any PS1 sheet left open from a previous load.
        ps1Sheet.value = null
    }

    fun selectCategory(category: SettingsCategory) {
        // The sound plays only on a real change; reselecting the current category is silent.
        if (category != uiState.value.category) MenuSfx.play(MenuSfx.Event.NAV)
        uiState.value = uiState.value.copy(category = category)
    }

    fun resetCurrentScope(category: SettingsCategory) {
        // Categories with nothing to reset return early, so nothing is saved or applied.
        if (!categoryHasResettableSettings(category)) return
        val serial = uiState.value.game?.settingsKey
        if (serial != null) {
            val overrides = ConfigStore.loadOverrides(serial)
            if (overrides != null) {
                // Game scope drops only this category's keys from the stored overrides; when
                // pruning returns null, the stored overrides are cleared instead of saved.
                val pruned = pruneOverrides(overrides, categoryOverrideKeys(category))
                if (pruned == null) {
                    ConfigStore.clearOverrides(serial)
                } else {
                    ConfigStore.saveOverrides(serial, pruned)
                }
            }
            // Re-resolved even when no overrides existed, so the state matches the store.
            settings.value = ConfigStore.resolveForGame(serial)
        } else {
            // Global scope resets only this category within freshly loaded global settings, then
            // persists the result.
            settings.value = resetCategory(ConfigStore.loadGlobal(), category)
            ConfigStore.saveGlobal(settings.value)
        }
        // Settings go to the emulator only when native code is ready, emulation is not stopped and
        // the running game is the one reset (or the reset is global).
        val running = MainActivityRuntime.currentGame.value?.settingsKey
        val applyNow = MainActivityRuntime.nativeReady.value &&
            MainActivityRuntime.eState.value != EmuState.STOPPED && (serial == null || serial == running)
        // A blank key is treated like the global scope when writing settings out.
        val iniSerial = if (serial.isNullOrBlank()) null else serial
        // runCatching swallows failures here; the saves above have already happened.
        runCatching {
            // Branches in order: a live game scope applies and writes its ini, an idle game scope
            // only writes the ini, and a live global reset re-resolves the running game's settings
            // and applies them.
            if (iniSerial != null && applyNow) {
                settings.value.applyTo()
                ConfigStore.resolveForGame(iniSerial)
                    .writeGameSettingsIni(ConfigStore.loadGlobal(), iniSerial)
            } else if (iniSerial != null) {
                ConfigStore.resolveForGame(iniSerial)
                    .writeGameSettingsIni(ConfigStore.loadGlobal(), iniSerial)
            } else if (applyNow) {
                ConfigStore.resolveForGame(running).applyTo()
            }
        }
    }
}
