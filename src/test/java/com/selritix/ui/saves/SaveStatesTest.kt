package com.selritix.ui.saves

import android.view.KeyEvent
import androidx.activity.compose.composeView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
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
    private val slot1 get() = t("savestate.slot").replace("%d", "1")
    private val rows get() = shown(t("menu.resume"))

    /** The texts of the node that shows [text]: a tile merges its label and game into one node. */
    @OptIn(ExperimentalComposeUiApi::class, InternalComposeUiApi::class)
    private fun textsWith(text: String): List<String> {
        val scene = ComposeView::class.java.getDeclaredField("scene").apply { isAccessible = true }
            .get(activity.composeView) as ImageComposeScene
        val nodes = ArrayDeque(scene.semanticsOwners.map { it.rootSemanticsNode })
        while (nodes.isNotEmpty()) {
            val n = nodes.removeFirst()
            val texts = n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
            if (text in texts) return texts
            nodes.addAll(n.children)
        }
        return emptyList()
    }

    /** Memory card 1 where the core stand-in reads it: the files dir of the first test's app. */
    private val card get() = File(File(NativeApp.saveScreenshot()!!).parentFile!!.parentFile, "memcards/Mcd001.mcd").apply { parentFile!!.mkdirs() }

    /** Lets the game run on from the menu until the machine is past [frame]. */
    private fun playPast(frame: Int) {
        key(KeyEvent.KEYCODE_BUTTON_B)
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
        card.writeBytes(ByteArray(64) { 1 })
        tap(t("menu.load"))
        waitFor("the slot's game") { "Crash Test" in textsWith(slot1) }
        val x = activity.composeView!!.boundsOf(slot1)!!.right + 6
        touch(x, 330f, x to 230f, x to 130f, x to 130f, x to 130f)
        val tile = activity.composeView!!.boundsOf(slot1)!!
        screenshot("load-slots")
        val screen = ImageIO.read(File("target/screens/load-slots.png"))
        val preview = ImageIO.read(NativeApp.getImageSlot(1)!!.inputStream())
        assertEquals(preview.getRGB(0, 0), screen.getRGB(tile.centerX().toInt(), tile.centerY().toInt()))
        tap(slot1)
        waitFor("the card warning") { shown(t("savestate.cardWarning.newer.title")) }
        key(KeyEvent.KEYCODE_BUTTON_B)
        assertTrue("cancelled: still on the slots", shown(slot1) && !shown(t("savestate.error.load")))
        assertTrue(NativeApp.getEmulatedFrame() > frame)
        tap(slot1)
        waitFor("the card warning") { GlobalConfirm.pending.value != null }
        tap(t("savestate.cardWarning.loadAnyway"))
        waitFor("the load") { rows }
        assertEquals(frame, NativeApp.getEmulatedFrame())
        playPast(frame)
        card.writeBytes(ByteArray(64) { 2 })
        tap(t("menu.load"))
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
