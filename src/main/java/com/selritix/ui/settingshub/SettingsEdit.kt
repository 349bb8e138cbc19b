package com.selritix.ui.settingshub

import com.selritix.EmuState
import com.selritix.config.ConfigStore
import com.selritix.config.Settings
import com.selritix.config.SettingsScope
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.InGameOverlay

/**
 * Changes the settings being edited (InGameOverlay.settingsState) and stores them in their scope:
 * globally, or as the game's overrides (its earlier overrides plus the fields changed now).
 */
fun editSettings(transform: (Settings) -> Settings) {
    val old = InGameOverlay.settingsState.value
    val new = transform(old)
    if (new == old) return
    InGameOverlay.settingsState.value = new
    val key = InGameOverlay.currentSerial.value?.takeIf { InGameOverlay.settingsScope.value == SettingsScope.Game }
    if (key == null) {
        ConfigStore.saveGlobal(new)
    } else {
        val was = old.toMap()
        ConfigStore.saveOverrides(key, ConfigStore.loadOverrides(key).orEmpty() + new.toMap().filter { was[it.key] != it.value })
    }
    runCatching {
        if (key != null) ConfigStore.resolveForGame(key).writeGameSettingsIni(ConfigStore.loadGlobal(), key)
        // Only the running game's own settings go to the core: a global change, or a change to that game.
        val running = MainActivityRuntime.currentGame.value?.settingsKey
        if (MainActivityRuntime.nativeReady.value && MainActivityRuntime.eState.value != EmuState.STOPPED &&
            (key == null || key == running)
        ) ConfigStore.resolveForGame(running).applyTo()
    }
}
