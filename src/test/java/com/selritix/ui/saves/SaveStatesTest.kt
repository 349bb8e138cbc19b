/*
 * Saves slot 1 from the in-game menu, lets the game run on, and loads the slot back, checking that
 * the emulated frame returns to the saved one. Changing memory card 1 after the save makes loading
 * ask first. Cancelling leaves the game where it was, loading anyway restores the frame, and the
 * skip setting turns the warning off. The slot tile must draw the slot's preview, checked against
 * a screenshot pixel. A second test loads an autosave written directly through NativeApp.
 */
package com.selritix.ui.saves

import android.view.KeyEvent
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.ui.common.GlobalConfirm
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import javax.imageio.ImageIO

class SaveStatesTest : AppTest() {
    /**
     * Label of save slot 1, from savestate.slot with %d set to 1.
     */
    private val slot1 get() = t("savestate.slot").replace("%d", "1")
    /**
     * True once the menu rows are back, which is how the tests see that a save or load has
     * finished.
     */
    private val rows get() = shown(t("menu.resume"))

    /** Memory card 1 where the core stand-in reads it: the files dir of the first test's app. */
    private val card get() = File(File(NativeApp.saveScreenshot()!!).parentFile!!.parentFile, "memcards/Mcd001.mcd").apply { parentFile!!.mkdirs() }

    /** Lets the game run on from the menu until the machine is past [frame]. */
    private fun playPast(frame: Int) {
        key(KeyEvent.KEYCODE_BUTTON_B)
        // Waiting for more than frame + 3 makes sure a later load visibly moves the counter back
        // to the saved frame.
        waitFor("the game to run on") { NativeApp.getEmulatedFrame() > frame + 3 }
        key(KeyEvent.KEYCODE_BACK)
    }

    @Test
    fun slotStateShowsPreviewAndGameAndLoadsBackAfterTheCardWarningUnlessSkipped() {
        start()
        launch("Crash Test")
        key(KeyEvent.KEYCODE_BACK)
        tap(t("menu.save"))
        tap(slot1)
        waitFor("the save") { rows }
        val frame = NativeApp.getEmulatedFrame()
        playPast(frame)
        // Changing the card after the save is what brings up the warning on the next load.
        card.writeBytes(ByteArray(64) { 1 })
        tap(t("menu.load"))
        // Waits until one node's text holds both the slot label and the game title.
        waitFor("the slot's game") { nodeTexts().any { slot1 in it && "Crash Test" in it } }
        val x = activity.composeView!!.boundsOf(slot1)!!.right + 6
        touch(x, 330f, x to 230f, x to 130f, x to 130f, x to 130f)
        val tile = activity.composeView!!.boundsOf(slot1)!!
        screenshot("load-slots")
        val screen = ImageIO.read(File("target/screens/load-slots.png"))
        val preview = ImageIO.read(NativeApp.getImageSlot(1)!!.inputStream())
        // The pixel at the tile's centre in the saved screenshot must equal the top-left pixel of
        // slot 1's preview image.
        assertEquals(preview.getRGB(0, 0), screen.getRGB(tile.centerX().toInt(), tile.centerY().toInt()))
        tap(slot1)
        waitFor("the card warning") { shown(t("savestate.cardWarning.newer.title")) }
        key(KeyEvent.KEYCODE_BUTTON_B)
        // B cancels the warning, so nothing loads and the frame is still past the save.
        assertTrue("cancelled: still on the slots", shown(slot1) && !shown(t("savestate.error.load")))
        assertTrue(NativeApp.getEmulatedFrame() > frame)
        tap(slot1)
        // The warning is detected through GlobalConfirm.pending rather than its text.
        waitFor("the card warning") { GlobalConfirm.pending.value != null }
        tap(t("savestate.cardWarning.loadAnyway"))
        waitFor("the load") { rows }
        assertEquals(frame, NativeApp.getEmulatedFrame())
        playPast(frame)
        card.writeBytes(ByteArray(64) { 2 })
        tap(t("menu.load"))
        // After the skip option is turned on, even a changed card loads without a confirm, and
        // pending stays null.
        tap(t("savestate.skipCardWarning"))
        tap(slot1)
        waitFor("the load without asking") { rows }
        assertNull(GlobalConfirm.pending.value)
        assertEquals(frame, NativeApp.getEmulatedFrame())
    }

    @Test
    fun autosaveLoads() {
        start()
        launch("Crash Test")
        key(KeyEvent.KEYCODE_BACK)
        // The autosave is written straight through NativeApp while the menu is open, and the frame
        // read next is the one it holds.
        assertTrue(NativeApp.saveAutosaveState())
        val frame = NativeApp.getEmulatedFrame()
        playPast(frame)
        tap(t("menu.load"))
        waitFor("the autosave") { shown(t("savestate.autosave")) }
        tap(t("savestate.autosave"))
        waitFor("the load") { rows }
        assertEquals(frame, NativeApp.getEmulatedFrame())
    }
}
