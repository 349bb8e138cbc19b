/*
 * Runs the native core on the test discs and BIOS: launch and stop, restart, BIOS boot, launch
 * from an intent, the autosave interval, loading save states from the saves screen, library and
 * pause music, and per-serial play time. Every step that depends on the core's thread waits
 * through waitFor.
 */
package com.selritix.runtime

import android.content.Intent
import android.os.Looper
import com.selritix.AppTest
import com.selritix.EmuState
import com.selritix.LibraryMusic
import com.selritix.PauseMusic
import com.selritix.PlayTime
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.ui.InGameOverlay
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.Duration

class RuntimeTest : AppTest() {
    private val state get() = MainActivityRuntime.eState.value

    /**
     * ShadowMediaPlayer needs media info for each source or it fails to prepare. Each sound here
     * lasts 2000 ms and prepares with no delay.
     */
    @Before
    fun playableSounds() = ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }

    @Test
    fun launchedGameRunsAndStoppingReturnsToTheLibrary() {
        start()
        launch("Crash Test")
        // The serial comes from the disc's BOOT line or file name.
        assertEquals("SLUS-01234", NativeApp.getGameSerial())
        // The library is not shown while a game runs.
        assertFalse(shown("Another Game"))
        MainActivityRuntime.stop()
        waitFor("the library") { state == EmuState.STOPPED && shown("Another Game") }
        assertNull(MainActivityRuntime.currentGame.value)
    }

    @Test
    fun restartWhileRunningStopsAndStartsAgain() {
        start()
        launch("Crash Test")
        // vmRunGeneration grows with each VM run, so a larger value proves a new run and not the
        // old one still going.
        val run = MainActivityRuntime.vmRunGeneration
        MainActivityRuntime.start()
        waitFor("the second run") { MainActivityRuntime.vmRunGeneration > run && state == EmuState.RUNNING && NativeApp.hasActiveVM() }
        assertEquals("SLUS-01234", NativeApp.getGameSerial())
    }

    @Test
    fun biosBootRunsWithoutAGame() {
        app.getSharedPreferences("selritix", 0).edit().putBoolean("bios.autoBoot", true).commit()
        start()
        waitFor("the BIOS to run") { state == EmuState.RUNNING && NativeApp.getPresentedFrameCount() > 0 }
        // A BIOS boot has an empty game file and no serial.
        assertEquals("", MainActivityRuntime.m_szGamefile)
        assertNull(NativeApp.getGameSerial())
    }

    @Test
    fun intentWithAGamePathLaunchesItAndAdoptsItsSerial() {
        start()
        val path = File(games, "Another Game (Europe) [SLES-55555].iso").absolutePath
        // Restarting with the path extra mimics a launch from outside the app, as after the
        // process was dropped.
        restart(Intent().putExtra(MainActivityRuntime.EXTRA_GAME_PATH, path))
        // The serial comes from the bracket in the file name.
        waitFor("the adopted identity") { MainActivityRuntime.currentGame.value?.serialNumber == "SLES-55555" }
        assertEquals(EmuState.RUNNING, state)
        assertEquals(path, MainActivityRuntime.m_szGamefile)
    }

    @Test
    fun autosaveIntervalSavesAfterTheSetMinutesOfPlay() {
        app.getSharedPreferences("selritix", 0).edit().putInt("autoSaveIntervalMin", 1).commit()
        start()
        launch("Crash Test")
        assertFalse(NativeApp.hasAutosaveState())
        // The interval job ticks every 15 s of real time and measures play on the app's clock.
        val end = System.currentTimeMillis() + 45_000
        while (!NativeApp.hasAutosaveState() && System.currentTimeMillis() < end) {
            Thread.sleep(500)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        }
        assertTrue(NativeApp.hasAutosaveState())
    }

    /** Plays [title] a while, saves with [save], quits and opens the drawer's save states. */
    private fun saveQuitAndOpenSaves(title: String, save: () -> Boolean) {
        start()
        launch(title)
        // Waits past frame 150, so the save lies clearly beyond a fresh boot.
        waitFor("some play") { NativeApp.getEmulatedFrame() > 150 }
        assertTrue(save())
        MainActivityRuntime.stop()
        waitFor("the library") { state == EmuState.STOPPED && shown("Another Game") }
        fromDrawer("nav.saves")
        assertFalse("no Save tiles without a running game", shown(t("savestate.mode.Save")))
    }

    /** Taps [tile], waits until [title] runs again and comes back at the saved frame, then quits to the library. */
    private fun tapAndWaitForTheLoad(tile: String, title: String) {
        val run = MainActivityRuntime.vmRunGeneration
        tap(tile)
        waitFor("the new run") { MainActivityRuntime.vmRunGeneration > run && state == EmuState.RUNNING }
        assertEquals(title, MainActivityRuntime.currentGame.value?.title)
        // After the load, the emulated frame jumps past the saved frame, over 150, while the new
        // run has presented only a few frames, so the gap exceeds 100.
        waitFor("the state to load") { NativeApp.getEmulatedFrame() - NativeApp.getPresentedFrameCount() > 100 }
        MainActivityRuntime.stop()
        waitFor("the library") { state == EmuState.STOPPED && UiNavigator.route.value == AppRoute.Home && shown("Crash Test") }
    }

    @Test
    fun slotAskedForAtBootLoads() {
        saveQuitAndOpenSaves("Crash Test") { NativeApp.saveStateToSlot(3) }
        // The slot label with its %d replaced by 3.
        val slot3 = t("savestate.slot").replace("%d", "3")
        // The slot label and the game title must be in the same node, so the tile is known to show
        // the saved game.
        waitFor("the slot's game") { nodeTexts().any { slot3 in it && "Crash Test" in it } }
        tapAndWaitForTheLoad(slot3, "Crash Test")
    }

    @Test
    fun autosaveTileStartsItsGameAndLoadsIt() {
        saveQuitAndOpenSaves("Another Game", NativeApp::saveAutosaveState)
        waitFor("the autosave") { shown(t("savestate.autosave")) }
        tapAndWaitForTheLoad(t("savestate.autosave"), "Another Game")
    }

    @Test
    fun libraryMusicOnlyWhileStoppedAndPauseMusicOnlyInTheMenu() {
        start()
        waitFor("library music") { LibraryMusic.isPlaying() }
        launch("Crash Test")
        waitFor("library music to stop") { !LibraryMusic.isPlaying() }
        assertFalse(PauseMusic.isPlaying())
        InGameOverlay.open()
        waitFor("pause music") { PauseMusic.isPlaying() }
        InGameOverlay.close()
        waitFor("pause music to stop") { !PauseMusic.isPlaying() && state == EmuState.RUNNING }
    }

    @Test
    fun playTimeIsCountedPerSerial() {
        start()
        launch("Crash Test")
        // 90 s of the app's clock with no real wait. The assert below shows play time is measured
        // on that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        MainActivityRuntime.stop()
        waitFor("the stop") { state == EmuState.STOPPED }
        assertTrue(PlayTime.secondsFor("SLUS-01234") >= 90)
        // A game that was never played has 0 seconds.
        assertEquals(0L, PlayTime.secondsFor("SLES-55555"))
    }
}
