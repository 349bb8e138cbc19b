/*
 * Tests of controller skins. They cover import from a zip or a folder, choosing one skin globally
 * and another per game, what the overlay then draws, the default on first launch, and the size and
 * naming rules of zip import. png() builds solid-colour images so a skin can be identified from a
 * single pixel. crossColour() screenshots the running game and samples the centre of the cross
 * button.
 */
package com.selritix.ui.settings

import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.ControllerSkinStore
import com.selritix.EmuState
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.touch.TouchButtonId
import com.selritix.ui.touch.TouchControls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

class SkinsPageTest : AppTest() {
    /** A 64 px PNG of one [rgb] colour. */
    private fun png(rgb: Int) = ByteArrayOutputStream().also { out ->
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 64) for (y in 0 until 64) setRGB(x, y, rgb) }, "png", out)
    }.toByteArray()

    /** The colour the overlay draws at the centre of the cross button, as 0xRRGGBB rounded to full channels. */
    private fun crossColour(): Int {
        val v = activity.composeView!!
        val cross = TouchControls.layout.buttons.first { it.id == TouchButtonId.CROSS }
        screenshot("skin-overlay")
        // The layout's normalised positions times the view size give the sampled pixel.
        val p = ImageIO.read(File("target/screens/skin-overlay.png")).getRGB((cross.normX * v.width).toInt(), (cross.normY * v.height).toInt())
        // Walks red, green and blue with shifts of 16, 8 and 0, setting each channel to 0xFF above
        // 100 and to 0 otherwise. For example, 0xF01008 becomes 0xFF0000, so a scaled or blended
        // pixel still compares equal to the pure colour.
        return (16 downTo 0 step 8).fold(0) { acc, s -> (acc shl 8) or if ((p shr s and 0xFF) > 100) 0xFF else 0 }
    }

    @Test
    fun importedSkinsAreListedChosenGloballyAndForAGameAndDrawnByTheOverlay() {
        // The zip uses the full ic_controller_cross_button.png name, while the folder uses plain
        // cross.png, so both naming forms are read.
        val zip = zip(File(tmp.root, "Neon Pad.zip"), "pad/ic_controller_cross_button.png" to png(0xFF0000))
        val folder = tmp.newFolder("Blue Pad").also { File(it, "cross.png").writeBytes(png(0x0000FF)) }
        start()
        waitFor("the games") { shown("Another Game") }
        openSettings("Skins")
        tapRow(t("skin.importZip"))
        activity.answerActivityResult(Uri.fromFile(zip))
        // Skins are listed by lower-cased name, and their ids put underscores for spaces, such as
        // neon_pad.
        waitFor("the zip's skin") { shown("neon pad") }
        tapRow(t("skin.importFolder"))
        activity.answerActivityResult(Uri.fromFile(folder))
        waitFor("the folder's skin") { shown("blue pad") }
        tapRow("neon pad")
        key(KeyEvent.KEYCODE_BACK)
        openSettings("Skins", game = true)
        tapRow("blue pad")
        // The game scope is the serial, and null asks for the global choice.
        assertEquals("blue_pad", ControllerSkinStore.activeForScope(app, "SLES-55555"))
        assertEquals("neon_pad", ControllerSkinStore.activeForScope(app, null))
        key(KeyEvent.KEYCODE_BACK)
        launch("Another Game")
        // Another Game draws its own blue skin.
        assertEquals(0x0000FF, crossColour())
        MainActivityRuntime.stop()
        waitFor("the library") { MainActivityRuntime.eState.value == EmuState.STOPPED && shown("Crash Test") }
        launch("Crash Test")
        // Crash Test has no skin of its own, so it falls back to the global red one.
        assertEquals(0xFF0000, crossColour())
    }

    @Test
    fun aFirstLaunchWithNoSkinChosenLoadsTheDefaultSkin() {
        // The store loads once per process: this makes the launch below its first.
        ControllerSkinStore::class.java.getDeclaredField("loaded").apply { isAccessible = true }.setBoolean(null, false)
        start()
        // With no skin ever chosen, the first load selects DEFAULT_SKIN_ID.
        assertEquals(ControllerSkinStore.DEFAULT_SKIN_ID, ControllerSkinStore.activeSkinId.value)
    }

    @Test
    fun zipImportSkipsOversizedImagesAndDropsATmpSuffix() {
        start()
        // 9 MB, more than import accepts for a single image.
        val big = ByteArray(9 * 1024 * 1024)
        val id = ControllerSkinStore.importFromZip(app, Uri.fromFile(zip(File(tmp.root, "Big.tmp.zip"), "cross.png" to big, "circle.png" to png(0xFF0000))))
        // The .zip and .tmp suffixes are dropped and the name is lower-cased, so "Big.tmp.zip"
        // gives the id big.
        assertEquals("big", id)
        // Only the circle image counts, because the oversized cross was skipped. The short name is
        // stored under its full ic_controller name.
        assertEquals(1, ControllerSkinStore.list(app).single { it.id == "big" }.imageCount)
        assertTrue(File(app.filesDir, "controllerskins/big/ic_controller_circle_button.png").isFile)
        // A zip whose only image is oversized yields no skin, and import returns null.
        assertNull(ControllerSkinStore.importFromZip(app, Uri.fromFile(zip(File(tmp.root, "Empty.zip"), "cross.png" to big))))
    }
}
