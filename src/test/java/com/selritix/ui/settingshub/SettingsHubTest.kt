/*
 * Tests of the settings hub. They cover which category it opens on globally and per game, and how
 * resetting one category affects global settings and a game's overrides. They also check the pure
 * reset helpers, and gamepad navigation across rows, a colour menu layer and categories. Per-game
 * settings are opened from a game's menu, and their title joins the category and the game, as
 * perGameTitle builds it.
 */
package com.selritix.ui.settingshub

import android.view.KeyEvent
import com.selritix.AppTest
import com.selritix.config.ConfigStore
import com.selritix.config.Settings
import com.selritix.navigation.AppRoute
import com.selritix.navigation.SettingsCategory.Graphics
import com.selritix.navigation.SettingsCategory.Performance
import com.selritix.navigation.UiNavigator
import com.selritix.ui.InGameOverlay
import com.selritix.ui.settings.SettingsControllerNav
import com.selritix.ui.theme.ThemeMode
import com.selritix.ui.theme.ThemePreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SettingsHubTest : AppTest() {
    private val perGameTitle get() = t("settings.category.Performance") + " · Another Game"

    @Test
    fun opensOnTheGivenCategoryGloballyAndForAGameAndSwitches() {
        start()
        openSettings()
        assertTrue(shown(t("app.theme")))
        tap(t("settings.category.Performance"))
        assertTrue(shown(t("settings.perf.autosave")))
        // Switching category replaces the page, so General's theme row is gone.
        assertFalse(shown(t("app.theme")))
        key(KeyEvent.KEYCODE_BACK)
        // A game's settings open from its menu; General is global-only, so its first page is Performance.
        openSettings(game = true)
        // The per-game hub has no General page, so it opens on Performance, which for a game lacks
        // the autosave row.
        assertTrue(shown(perGameTitle) && shown(t("settings.category.Info")))
        // The route carries the game whose settings are open.
        assertEquals("Another Game", (UiNavigator.route.value as AppRoute.Settings).game?.title)
        assertFalse(shown(t("settings.category.General")) || shown(t("settings.perf.autosave")))
        tapRow(t("settings.category.Info"), 0.1f)
        assertTrue(shown("SLES-55555") && shown("Another Game"))
        // The Info page shows the full path of the game's file.
        assertTrue(shown(File(games, "Another Game (Europe) [SLES-55555].iso").absolutePath))
        tap(t("settings.category.Patches"))
        assertTrue(shown(t("settings.patches.widescreen")))
    }

    @Test
    fun resetRestoresDefaultsGloballyAndDropsTheGamesOverrides() {
        start()
        // Seeds non-default Performance values plus vsync, which belongs to Graphics and must
        // survive a Performance reset.
        ConfigStore.saveGlobal(Settings(eeCycleRate = 2, autoProgressiveScan = true, vsync = true))
        openSettings("Performance")
        tap(t("settings.reset"))
        assertTrue(shown(t("settings.reset.global")))
        pad(KeyEvent.KEYCODE_BUTTON_A)
        // Only the Performance fields return to their defaults, and the in-game overlay's state
        // follows at once.
        assertEquals(Settings(vsync = true), ConfigStore.loadGlobal())
        assertEquals(Settings(vsync = true), InGameOverlay.settingsState.value)
        key(KeyEvent.KEYCODE_BACK)
        openSettings(game = true)
        // Tapping "+2" stores a Performance override for this game, which gives the reset
        // something to remove.
        tap("+2")
        val key = InGameOverlay.currentSerial.value!!
        // aspectRatio is a Graphics override and must outlive the Performance reset.
        ConfigStore.saveOverrides(key, ConfigStore.loadOverrides(key)!! + ("aspectRatio" to "16:9"))
        tap(t("settings.reset"))
        assertTrue(shown(t("settings.reset.game")))
        pad(KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(mapOf("aspectRatio" to "16:9"), ConfigStore.loadOverrides(key))
        // The overlay shows the global settings merged with the override that remains.
        assertEquals(Settings(vsync = true, aspectRatio = "16:9"), InGameOverlay.settingsState.value)
    }

    @Test
    fun resetRulesKeepOtherCategoriesAndClearEmptiedOverrides() {
        val s = Settings(eeCycleRate = 3, mtvu = false, renderer = 2, vsync = true)
        // Resetting Graphics sets renderer and vsync back to their defaults and keeps the
        // Performance fields eeCycleRate and mtvu.
        assertEquals(Settings(eeCycleRate = 3, mtvu = false), resetCategory(s, Graphics))
        // The category's keys are removed, so eeCycleRate goes and vsync stays.
        assertEquals(mapOf("vsync" to "true"), pruneOverrides(mapOf("vsync" to "true", "eeCycleRate" to "1"), categoryOverrideKeys(Performance)))
        // When no keys are left, the result is null rather than an empty map, so the game's
        // override entry can be cleared.
        assertNull(pruneOverrides(mapOf("affinityMode" to "1"), categoryOverrideKeys(Performance)))
    }

    @Test
    fun gamepadMovesThroughRowsChangesThemAndSwitchesCategories() {
        start()
        openSettings()
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        pad(KeyEvent.KEYCODE_DPAD_RIGHT)
        pad(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Down to the theme row, then right twice steps the mode forward to Custom.
        assertEquals(ThemeMode.Custom, ThemePreferences.mode.value)
        // The colour menu is a layer of its own: while it is open, the pad moves through its colours only.
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        pad(KeyEvent.KEYCODE_BUTTON_A)
        assertTrue(shown("#3DA5FF"))
        // Confirm at once picks the menu's first colour, not the hidden row that opened it.
        pad(KeyEvent.KEYCODE_BUTTON_A)
        assertFalse(shown("#8E7CFF"))
        pad(KeyEvent.KEYCODE_BUTTON_A)
        assertTrue(shown("#3DA5FF"))
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        pad(KeyEvent.KEYCODE_BUTTON_A)
        // Two downs and A pick a colour from the menu, which becomes the custom colour and closes
        // the layer.
        assertEquals(0xFF3DA5FF.toInt(), ThemePreferences.customColor.value)
        assertFalse(shown("#8E7CFF"))
        assertNull(SettingsControllerNav.activeLayer.value)
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        val oled = ThemePreferences.oledBase.value
        pad(KeyEvent.KEYCODE_BUTTON_A)
        // The next row is the OLED toggle, and A flips it.
        assertEquals(!oled, ThemePreferences.oledBase.value)
        pad(KeyEvent.KEYCODE_BUTTON_R1)
        // R1 moves to the next category, Performance.
        assertTrue(shown(t("settings.perf.speed")))
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        // The first row down is the reset button, whose id is settings:reset.
        assertEquals("settings:reset", SettingsControllerNav.currentSelectedId())
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        pad(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Right on the following row steps eeCycleRate up to 1.
        assertEquals(1, ConfigStore.loadGlobal().eeCycleRate)
        pad(KeyEvent.KEYCODE_BUTTON_L1)
        // L1 goes back one category to General.
        assertTrue(shown(t("app.theme")))
        pad(KeyEvent.KEYCODE_BUTTON_B)
        // B leaves settings and returns to the library.
        assertTrue(shown(t("games.toolbar.menu")))
    }
}
