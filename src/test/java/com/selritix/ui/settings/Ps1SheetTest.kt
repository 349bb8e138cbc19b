package com.selritix.ui.settings

import android.net.Uri
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.config.Ps1GameSettings
import com.selritix.core.Ps1Config
import com.selritix.ui.settingshub.openSettings
import com.selritix.ui.settingshub.tapRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class Ps1SheetTest : AppTest() {
    private val globalToml get() = File(app.filesDir, "settings.global.toml").readText()
    private val compiled get() = Ps1Config.settingsFile(app).readText()
    private fun has(toml: String, key: String, value: String) = Regex("(?m)^\\s*$key\\s*=\\s*${Regex.escape(value)}\\s*$").containsMatchIn(toml)

    /** Drawer → Settings → [category] (or the first game's menu → its settings), then the PS1 sheet when [sheet]. */
    private fun open(category: String, game: Boolean = false, sheet: Boolean = true) {
        waitFor("the games") { shown("Another Game") }
        if (game) { tap("⋮"); tap(t("games.menu.settings")); tap(t("settings.category.$category")) } else openSettings(category)
        if (sheet) tap(t("settings.ps1"))
    }

    /** Drags the page (slowly, without a fling) until [text] is on the screen, then taps it. */
    private fun tapIn(text: String) {
        val v = activity.composeView!!
        repeat(12) {
            val b = v.boundsOf(text) ?: throw AssertionError("\"$text\" is not on the page")
            println("DBG $text $b ${v.height}")
            if (b.height() > 20 && b.bottom <= v.height) return tap(text)
            val y = v.height / 2f
            val to = 24f to y + if (b.centerY() < y) 120f else -120f
            touch(24f, y, 24f to (y + to.second) / 2, to, to, to)
        }
    }

    @Test
    fun globalEditOnEachTabIsSavedAndCompiled() {
        start()
        open("Audio")
        val folder = games.absolutePath
        listOf(
            Triple("video", t("ps1.video.renderer"), "renderer" to "\"software\""),
            Triple("emulation", t("ps1.cpu.fast_boot"), "fast_boot" to "true"),
            Triple("audio", t("ps1.audio.muted"), "muted" to "true"),
            Triple("bios", "games", "recursive_folders" to "[\"$folder\"]"),
            Triple("advanced", t("ps1.runtime.quiet"), "quiet" to "true"),
            Triple("cheats", t("ps1.cheats.enabled"), "enabled" to "true"),
        ).forEach { (tab, row, kv) ->
            tap(t("ps1.tab.$tab"))
            tapIn(row)
            screenshot("ps1-$tab")
            assertTrue(tab, has(globalToml, kv.first, kv.second) && has(compiled, kv.first, kv.second))
        }
    }
}
