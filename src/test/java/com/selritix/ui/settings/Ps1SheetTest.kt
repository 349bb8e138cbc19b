/*
 * Tests of the PS1 settings sheet. Edits on each tab must reach settings.global.toml and be
 * compiled into Ps1Config's settings file. Per-game overrides must apply only while the game runs.
 * Picked library folders must be scanned, and the controls and on-screen pages must reach the pad
 * and the overlay. open() waits for the library, opens a settings category and then the sheet, and
 * has() looks for an exact key = value line in a TOML text.
 */
package com.selritix.ui.settings

import android.net.Uri
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.os.SystemClock
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.EmuState
import com.selritix.config.Ps1GameSettings
import com.selritix.core.Ps1Config
import com.selritix.input.ControllerMappings.Action
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.touch.TouchButtonId
import com.selritix.ui.touch.TouchControls
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Writes a zip of [entries] (name to bytes) to [f]. */
internal fun zip(f: File, vararg entries: Pair<String, ByteArray>) = f.also {
    // Each entry's bytes are written right after its header. use closes the stream, which finishes
    // the zip so it can be read.
    ZipOutputStream(f.outputStream()).use { z -> entries.forEach { (n, b) -> z.putNextEntry(ZipEntry(n)); z.write(b) } }
}

class Ps1SheetTest : AppTest() {
    /**
     * Read on every use, so each check sees the file as it stands after the latest edit.
     */
    private val globalToml get() = File(app.filesDir, "settings.global.toml").readText()
    private val compiled get() = Ps1Config.settingsFile(app).readText()
    /**
     * (?m) makes ^ and $ match at each line, and escaping the value keeps quotes and brackets
     * literal. For example, renderer = "software" matches only as a whole line, with any spacing
     * around the equals sign.
     */
    private fun has(toml: String, key: String, value: String) = Regex("(?m)^\\s*$key\\s*=\\s*${Regex.escape(value)}\\s*$").containsMatchIn(toml)
    /**
     * True when the compiled file holds a muted = true line.
     */
    private val muted get() = has(compiled, "muted", "true")

    /** Drawer → Settings → [category], or the first game's menu → its settings → [category]; then the PS1 sheet when [sheet]. */
    private fun open(category: String, game: Boolean = false, sheet: Boolean = true) {
        waitFor("the games") { shown("Another Game") }
        openSettings(category, game)
        if (sheet) tap(t("settings.ps1"))
    }

    @Test
    fun globalEditOnEachTabIsSavedAndCompiled() {
        start()
        open("Audio")
        listOf(
            Triple("video", t("ps1.video.renderer"), "renderer" to "\"software\""),
            Triple("emulation", t("ps1.cpu.fast_boot"), "fast_boot" to "true"),
            Triple("audio", t("ps1.audio.muted"), "muted" to "true"),
            Triple("bios", "games", "recursive_folders" to "[\"${games.absolutePath}\"]"),
            Triple("advanced", t("ps1.runtime.quiet"), "quiet" to "true"),
            Triple("cheats", t("ps1.cheats.file"), "file" to "\"ab\""),
        ).forEach { (tab, row, kv) ->
            tap(t("ps1.tab.$tab"))
            tapRow(row)
            if (tab == "cheats") {
                // On the cheats tab, a touch 30 px below the row focuses its text field, and the
                // two keys type "ab", giving file = "ab".
                touch(100f, activity.composeView!!.boundsOf(row)!!.bottom + 30)
                key(KeyEvent.KEYCODE_A)
                key(KeyEvent.KEYCODE_B)
            }
            // The tab name is the failure message. Each edit must land in both the global TOML and
            // the compiled file.
            assertTrue(tab, has(globalToml, kv.first, kv.second) && has(compiled, kv.first, kv.second))
        }
    }

    @Test
    fun gameOverrideIsMarkedCompiledOnlyWhileItRunsAndResets() {
        start()
        open("Audio", game = true)
        tapRow(t("ps1.audio.muted"))
        // A game-scoped edit becomes a per-game override keyed by the serial, with section.key
        // names.
        assertEquals(mapOf("audio.muted" to "true"), Ps1GameSettings.overridesFor("SLES-55555"))
        assertTrue(shown(t("ps1.perGame.reset")))
        // While the game is not running, the override reaches neither the global TOML nor the
        // compiled file.
        assertFalse(has(globalToml, "muted", "true") || muted)
        key(KeyEvent.KEYCODE_BACK)
        launch("Another Game")
        // Launching the game compiles the override in.
        assertTrue(muted)
        MainActivityRuntime.stop()
        waitFor("the library") { MainActivityRuntime.eState.value == EmuState.STOPPED && shown("Another Game") }
        // Stopping the game compiles the settings again without the override.
        assertFalse(muted)
        open("Audio", game = true)
        tapRow(t("ps1.perGame.reset"))
        // Reset empties the game's overrides and hides its own row.
        assertTrue(Ps1GameSettings.overridesFor("SLES-55555").isEmpty())
        assertFalse(shown(t("ps1.perGame.reset")))
    }

    @Test
    fun folderFromThePickerIsScannedRecursivelyWhenSet() {
        val more = tmp.newFolder("more")
        File(more, "Top Game (Japan) [SLPS-00001].iso").writeText("x")
        File(more, "deep").mkdir()
        // One game sits at the top of the picked folder and one in a subfolder, so a flat scan can
        // be told apart from a recursive one.
        File(more, "deep/Deep Game (USA) [SLUS-00777].iso").writeText("x")
        start()
        open("Bios")
        tapRow(t("library.folders.add"))
        activity.answerActivityResult(Uri.fromFile(more))
        key(KeyEvent.KEYCODE_BACK)
        waitFor("the folder's game") { shown("Top Game") }
        // At first the added folder is scanned without its subfolders.
        assertFalse(shown("Deep Game"))
        open("Bios")
        // Tapping the folder's row turns on recursive scanning for that folder.
        tapRow("more")
        key(KeyEvent.KEYCODE_BACK)
        waitFor("the subfolder's game") { shown("Deep Game") }
    }

    @Test
    fun controlsAndOnScreenPagesChangeWhatThePadAndTheOverlayUse() {
        start()
        open("Controls", sheet = false)
        // Turns on swapping for the left stick. The joystick event below then checks that an X
        // deflection presses L_DOWN rather than L_RIGHT.
        tapRow(t("pad.stick.left") + " · " + t("pad.stick.swap"))
        tapRow(t("settings.category.OnScreen"), 0.1f)
        // With tap-to-hold on, a single touch keeps an overlay button pressed.
        tapRow(t("overlay.tapToHold"))
        key(KeyEvent.KEYCODE_BACK)
        launch("Crash Test")
        // Full deflection on the X axis, sent from a joystick source so the activity treats it as
        // stick input.
        val pc = MotionEvent.PointerCoords().apply { setAxisValue(MotionEvent.AXIS_X, 1f) }
        val pp = MotionEvent.PointerProperties().apply { id = 0 }
        val now = SystemClock.uptimeMillis()
        activity.dispatchGenericMotionEvent(
            MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, arrayOf(pp), arrayOf(pc), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0),
        )
        assertTrue(NativeApp.isPadButtonPressed(Action.L_DOWN.code) && !NativeApp.isPadButtonPressed(Action.L_RIGHT.code))
        val v = activity.composeView!!
        val cross = TouchControls.layout.buttons.first { it.id == TouchButtonId.CROSS }
        // The layout's normalised coordinates times the view size give the button centre in
        // pixels.
        touch(cross.normX * v.width, cross.normY * v.height)
        assertTrue("a tap holds the button", NativeApp.isPadButtonPressed(Action.CROSS.code))
    }
}
