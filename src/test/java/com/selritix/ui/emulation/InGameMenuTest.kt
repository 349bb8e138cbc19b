/*
 * Drives the in-game overlay that opens over a running game. It checks pausing and resuming, tab
 * changes from shoulder buttons and taps, stepwise D-pad and B navigation, and the confirm before
 * hardcore mode. Two tests cover .m3u playlists: Ps1Playlist.discs resolves entries, and a disc
 * swapped from the menu does not carry into the next boot. State is read from
 * WindowImpl.overlayVisible, MainActivityRuntime.eState and
 * EmulationMenuInputController.inContent.
 */
package com.selritix.ui.emulation

import android.view.KeyEvent
import com.selritix.AppTest
import com.selritix.EmuState
import com.selritix.core.Ps1Playlist
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.WindowImpl
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class InGameMenuTest : AppTest() {
    /**
     * Whether the in-game overlay is currently shown.
     */
    private val open get() = WindowImpl.overlayVisible.value

    @Test
    fun padOpensTheMenuTabsChangeAndBResumesAfterTheCloseAnimation() {
        start()
        launch("Crash Test")
        // Back during play opens the menu and pauses the game.
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(open)
        assertEquals(EmuState.PAUSED, MainActivityRuntime.eState.value)
        assertTrue(shown(t("menu.resume")))
        // R1 moves one tab right to the tab with gfx.renderer. Later, L1 from Controls moves back
        // one to the tab with menu.perf.advanced.
        key(KeyEvent.KEYCODE_BUTTON_R1)
        assertTrue(shown(t("gfx.renderer")))
        tap(t("tab.controls"))
        assertTrue(shown(t("touch.edit")))
        key(KeyEvent.KEYCODE_BUTTON_L1)
        assertTrue(shown(t("menu.perf.advanced")))
        // 160 ms after B, the overlay is still up and the game still paused. After a further 200
        // ms it is gone and the game runs, so resuming waits for the close animation.
        pad(KeyEvent.KEYCODE_BUTTON_B, 160)
        assertTrue("the menu stays while it animates out", open)
        assertEquals(EmuState.PAUSED, MainActivityRuntime.eState.value)
        idle(200)
        assertFalse(open)
        assertEquals(EmuState.RUNNING, MainActivityRuntime.eState.value)
        key(KeyEvent.KEYCODE_BUTTON_MODE)
        assertTrue("the menu hotkey opens it on the Session tab", open && shown(t("menu.resume")))
    }

    @Test
    fun padStepsIntoTheRowsOpensSavesAndBacksOutStepByStep() {
        start()
        launch("Crash Test")
        key(KeyEvent.KEYCODE_BACK)
        // D-pad right steps into the rows, down picks the next row, and A opens save states. Each
        // B then backs out one level: the page to the rows (still inContent), the rows to the
        // tabs, then the menu closes.
        pad(KeyEvent.KEYCODE_DPAD_RIGHT)
        pad(KeyEvent.KEYCODE_DPAD_DOWN)
        pad(KeyEvent.KEYCODE_BUTTON_A)
        assertTrue(shown(t("savestate.title")))
        pad(KeyEvent.KEYCODE_BUTTON_B)
        assertTrue(shown(t("menu.resume")) && EmulationMenuInputController.inContent.value)
        pad(KeyEvent.KEYCODE_BUTTON_B)
        assertTrue(open && !EmulationMenuInputController.inContent.value)
        pad(KeyEvent.KEYCODE_BUTTON_B)
        assertFalse(open)
    }

    @Test
    fun hardcoreSwitchAsksBeforeItChanges() {
        start()
        launch("Crash Test")
        key(KeyEvent.KEYCODE_BACK)
        // finally turns hardcore off, so a failed assertion does not leave it on for later tests.
        try {
            tap(t("menu.hardcore"))
            assertTrue(shown(t("menu.hardcore.enable.title")))
            // B dismisses the confirm and hardcore stays off.
            key(KeyEvent.KEYCODE_BUTTON_B)
            assertFalse(shown(t("menu.hardcore.enable.title")))
            assertFalse(NativeApp.isHardcoreMode())
            tap(t("menu.hardcore"))
            tap(t("menu.hardcore.enable"))
            assertTrue(NativeApp.isHardcoreMode())
            assertTrue(shown("HC") && shown(t("menu.hardcore.on")))
        } finally {
            NativeApp.setHardcoreMode(false)
        }
    }

    @Test
    fun playlistListsItsDiscsBesideItAndNamesThemApart() {
        val dir = tmp.newFolder("multi disc")
        val m3u = File(dir, "Game.m3u").apply {
            // The playlist has a comment, a blank line, a CRLF entry, and an indented absolute
            // path with a trailing space. The relative entry must resolve against the playlist's
            // folder, the absolute one stays as is, whitespace is trimmed, and comment and blank
            // lines are skipped.
            writeText("# discs\n\nGame (USA) (Disc 1).cue\r\n  /abs/Game (USA) (Disc 2).cue \n")
        }
        val discs = Ps1Playlist.discs(m3u.toURI().toString())
        assertEquals(listOf(File(dir, "Game (USA) (Disc 1).cue").path, "/abs/Game (USA) (Disc 2).cue"), discs.map { it.path })
        // Each disc gets its own label.
        assertEquals(2, discs.map { it.label }.toSet().size)
        // A plain path gives the same result as the file URI.
        assertEquals(discs, Ps1Playlist.discs(m3u.path))
        // A file that is not a playlist yields an empty list.
        assertEquals(emptyList<Ps1Playlist.Disc>(), Ps1Playlist.discs(File(dir, "Game.bin").path))
    }

    @Test
    fun discInsertedFromTheMenuIsTheFirstAgainWhenTheGameBootsAgain() {
        File(games, "Saga.m3u").writeText("Saga (Disc 1).bin\nSaga (Disc 2).bin\n")
        // Each disc file holds a BOOT line naming a different executable.
        for (n in 1..2) File(games, "Saga (Disc $n).bin").writeText("BOOT = cdrom:\\SLUS_000.0$n;1\n")
        start()
        launch("Saga")
        key(KeyEvent.KEYCODE_BACK)
        // After switching to disc 2 and quitting, a new launch starts on disc 1 again.
        tapRow(t("menu.disc"))
        tap("Saga (Disc 2)")
        assertTrue(shown("Saga (Disc 2)") && !shown("Saga (Disc 1)"))
        tapRow(t("menu.quit"))
        waitFor("the library") { MainActivityRuntime.eState.value == EmuState.STOPPED && shown("Another Game") }
        launch("Saga")
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(shown("Saga (Disc 1)") && !shown("Saga (Disc 2)"))
    }
}
