package com.selritix.ui.settingshub

import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import com.selritix.GameInfo
import com.selritix.config.SettingsScope
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.input.ControllerMappings
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.InGameOverlay
import com.selritix.ui.common.SettingSegmentedRow
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.settings.Ps1ActionRow
import com.selritix.ui.settings.Ps1InfoRow
import com.selritix.ui.settings.Ps1Tab
import com.selritix.ui.settings.Ps1TextRow

private fun signed(v: Int) = if (v > 0) "+$v" else "$v"

@Composable
internal fun PerformancePage() {
    val s = InGameOverlay.settingsState.value
    SettingSegmentedRow(str("settings.perf.speed"), (-3..3).toList(), s.eeCycleRate, ::signed) { v ->
        editSettings { it.copy(eeCycleRate = v) }
    }
    SettingSegmentedRow(str("settings.perf.affinity"), listOf(0, 1, 2), s.affinityMode, { I18n.get("settings.affinity.$it") }) { v ->
        editSettings { it.copy(affinityMode = v) }
    }
    SettingToggleRow(str("settings.perf.progressive"), s.autoProgressiveScan, str("settings.perf.progressive.note")) { v ->
        editSettings { it.copy(autoProgressiveScan = v) }
    }
    // The autosave interval is an app-wide pref, read by the autosave loop on every tick.
    if (InGameOverlay.settingsScope.value == SettingsScope.Global) {
        val prefs = MainActivityRuntime.prefs
        val mins = remember { mutableIntStateOf(prefs.getInt("autoSaveIntervalMin", 0)) }
        SettingSegmentedRow(
            str("settings.perf.autosave"), listOf(0, 1, 2, 5, 10, 15, 30), mins.intValue,
            { if (it == 0) I18n.get("settings.off") else I18n.get("settings.minutes").replace("%d", "$it") },
        ) {
            mins.intValue = it
            prefs.edit().putInt("autoSaveIntervalMin", it).apply()
        }
    }
}

@Composable
internal fun AdvancedPage(vm: SettingsViewModel) {
    val s = InGameOverlay.settingsState.value
    SettingSegmentedRow(str("settings.adv.cycleSkip"), (0..3).toList(), s.eeCycleSkip, { "$it" }) { v ->
        editSettings { it.copy(eeCycleSkip = v) }
    }
    SettingToggleRow(str("settings.adv.mtvu"), s.mtvu) { v -> editSettings { it.copy(mtvu = v) } }
    Ps1SheetLink(vm, Ps1Tab.Advanced)
}

@Composable
internal fun PatchesPage() {
    SettingToggleRow(str("settings.patches.widescreen"), InGameOverlay.settingsState.value.widescreenPatches) { v ->
        editSettings { it.copy(widescreenPatches = v) }
    }
    Ps1ActionRow(str("settings.patches.cheats"), "link:cheats") { UiNavigator.navigate(AppRoute.PatchManager) }
}

@Composable
internal fun BiosPage(vm: SettingsViewModel, game: GameInfo?) {
    Ps1ActionRow(str("settings.bios.manager"), "link:bios") { UiNavigator.navigate(AppRoute.BiosManager(game)) }
    Ps1SheetLink(vm, Ps1Tab.Bios)
}

@Composable
internal fun MemoryCardsPage() {
    Ps1ActionRow(str("settings.memcards.open"), "link:memcards") { UiNavigator.navigate(AppRoute.MemoryCardManager) }
}

@Composable
internal fun HotkeysPage() {
    ControllerMappings.Action.entries.filter { it.isHotkey }.forEach { a ->
        val code = ControllerMappings.keycodeFor(a)
        Ps1InfoRow(str("settings.hotkey.${a.name}"), if (code == 0) "" else KeyEvent.keyCodeToString(code).removePrefix("KEYCODE_"))
    }
    Ps1ActionRow(str("settings.hotkeys.open"), "link:controllers") { UiNavigator.navigate(AppRoute.ControllerManager) }
}

/** The server address every network client reads (pref server.baseUrl). */
@Composable
internal fun NetworkPage() {
    val prefs = MainActivityRuntime.prefs
    Ps1TextRow(
        label = str("settings.network.server"),
        value = prefs.getString("server.baseUrl", "").orEmpty(),
        focusKey = "text:server.baseUrl",
        note = str("settings.network.server.note"),
        placeholder = str("settings.network.server.hint"),
    ) { prefs.edit().putString("server.baseUrl", it.trim()).apply() }
}

/** Opens the PS1 settings sheet on [tab], over the hub. */
@Composable
internal fun Ps1SheetLink(vm: SettingsViewModel, tab: Ps1Tab) {
    Ps1ActionRow(str("settings.ps1"), "link:ps1:${tab.name}", str("settings.ps1.note")) { vm.ps1Sheet.value = tab }
}
