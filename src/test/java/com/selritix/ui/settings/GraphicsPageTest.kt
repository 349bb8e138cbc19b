/*
 * Tests of the Graphics settings page covering the per-game renderer, remote and imported Vulkan
 * drivers, and shader pack management. Results are checked through NativeApp settings,
 * CustomDriver state and files under filesDir. openGraphics points the app at a FolderServer that
 * serves a temp folder, so a test writes its index.json and zip files there before tapping. The
 * @After hook stops that server after every test.
 */
package com.selritix.ui.settings

import android.net.Uri
import android.view.KeyEvent
import com.selritix.AppTest
import com.selritix.CustomDriver
import com.selritix.config.ConfigStore
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import stubserver.FolderServer
import java.io.File

class GraphicsPageTest : AppTest() {
    /**
     * Created on first use, so only the tests that serve files make the folder.
     */
    private val server by lazy { tmp.newFolder("server") }
    private fun file(path: String) = File(server, path).apply { parentFile!!.mkdirs() }
    /**
     * The shader chain the core holds is a string of preset paths joined by ';'.
     */
    private fun shaderSetting() = NativeApp.getSetting("EmuCore/GS", "ShaderChain", "string")

    /** Starts the app with the stand-in server serving [server], and opens Settings → Graphics. */
    private fun openGraphics() {
        // FolderServer.start returns the base URL, which is stored where the app reads its server
        // address.
        app.getSharedPreferences("selritix", 0).edit().putString("server.baseUrl", FolderServer.start(server)).commit()
        start()
        openSettings("Graphics")
    }

    @After
    fun stopServer() = FolderServer.stop()

    @Test
    fun rendererSetForAGameReachesTheCoreWhenItStarts() {
        start()
        waitFor("the games") { shown("Another Game") }
        openSettings("Graphics", game = true)
        // Resetting the core's renderer to 0 means the later value of 3 can only come from the
        // game's setting.
        NativeApp.setSetting("Graphics", "Renderer", "int", "0")
        tapRow(t("gfx.renderer.3"))
        // A game-scoped choice leaves both the core and the global config at 0 until the game
        // runs.
        assertEquals("0", NativeApp.getSetting("Graphics", "Renderer", "int"))
        assertEquals(0, ConfigStore.loadGlobal().renderer)
        key(KeyEvent.KEYCODE_BACK)
        launch("Another Game")
        // Launching the game applies its renderer to the core.
        assertEquals("3", NativeApp.getSetting("Graphics", "Renderer", "int"))
    }

    @Test
    fun remoteDriverDownloadsAndIsSelectedAndAPickedOneImports() {
        val picked = zip(File(tmp.root, "Mesa Local.zip"), "vulkan.mesa.so" to ByteArray(64))
        openGraphics()
        tapRow(t("backend.driver.get"))
        // No index is served yet, so the fetch fails and its error is shown.
        waitFor("the failed fetch") { CustomDriver.lastError.value?.let(::shown) == true }
        val error = CustomDriver.lastError.value!!
        key(KeyEvent.KEYCODE_BACK)
        openSettings("Graphics")
        // Reopening the page must clear the earlier fetch's error.
        assertFalse("an earlier fetch's error is gone", shown(error))
        // Each index entry gives an id, a shown name and a zip file. The id becomes the install
        // folder and the selection key.
        file("drivers/index.json").writeText("""[{"id":"turnip","name":"Turnip 24","file":"turnip-24.zip"}]""")
        zip(file("drivers/turnip-24.zip"), "lib/vulkan.turnip.so" to ByteArray(64))
        tapRow(t("backend.driver.get"))
        waitFor("the driver list") { shown("Turnip 24") }
        tapRow("Turnip 24")
        // Choosing an entry downloads and unpacks its zip, then selects the driver by id.
        waitFor("the download") { CustomDriver.selected.value == "turnip" }
        val dir = File(app.filesDir, "drivers/turnip")
        assertTrue(File(dir, "lib/vulkan.turnip.so").isFile)
        // The core's custom driver path points at the unpacked folder.
        assertEquals(dir.path, NativeApp.getSetting("EmuCore/GS", "CustomDriverPath", "string"))
        tapRow(t("backend.driver.import"))
        activity.answerActivityResult(Uri.fromFile(picked))
        // An imported zip takes its id from the file name, so "Mesa Local" becomes "mesa_local",
        // while the list shows the name as written.
        waitFor("the import") { CustomDriver.selected.value == "mesa_local" && shown("Mesa Local") }
        assertTrue(File(app.filesDir, "drivers/mesa_local/vulkan.mesa.so").isFile)
    }

    @Test
    fun shaderPacksInstallDownloadCancelImportAndDelete() {
        file("shaders/index.json").writeText("""[{"name":"retro","title":"Retro pack"},{"name":"huge","title":"Huge pack"}]""")
        zip(file("shaders/retro.zip"), "crt/retro.slangp" to "shaders = 1".toByteArray())
        // 30000 tiny entries make unpacking long enough to watch its progress and cancel it. The
        // zip length divided by 1024 gives the whole KB figure the progress line shows.
        val huge = zip(file("shaders/huge.zip"), *Array(30000) { "p/$it.glsl" to byteArrayOf(1) }).length() / 1024
        val folder = tmp.newFolder("Mine").also { File(it, "lcd").mkdir(); File(it, "lcd/mine.slangp").writeText("shaders = 1") }
        val picked = zip(File(tmp.root, "Zipped.zip"), "smooth/z.glslp" to "shaders = 1".toByteArray())
        openGraphics()
        // A bundled "basic" pack is unpacked into filesDir when the app starts.
        waitFor("the bundled pack") { shown("basic") && File(app.filesDir, "shaders/basic/crt/scanlines.glslp").isFile }
        tapRow(t("shader.browse"))
        waitFor("the server's packs") { shown("Huge pack") }
        tapRow("Huge pack")
        // The progress line reads bytes downloaded over total, then entries unpacked over 30000.
        // Both sizes equal huge, so a match means the download has finished and unpacking is under
        // way.
        val progress = Regex("$huge KB / $huge KB · \\d+ / 30000")
        waitFor("the progress") { nodeTexts().flatten().any(progress::matches) }
        tapRow(t("action.cancel"))
        waitFor("the cancel") { shown(t("shader.cancelled")) }
        // Cancelling must remove both the pack folder and its .tmp working folder.
        assertFalse(File(app.filesDir, "shaders/huge").exists() || File(app.filesDir, "shaders/huge.tmp").exists())
        tapRow("Retro pack")
        waitFor("the download") { shown(t("shader.downloaded").replace("%s", "retro")) }
        tapRow(t("shader.importFolder"))
        activity.answerActivityResult(Uri.fromFile(folder))
        // A picked folder is imported under its own name.
        waitFor("the folder import") { shown(t("shader.imported").replace("%s", "Mine")) }
        tapRow(t("shader.importZip"))
        activity.answerActivityResult(Uri.fromFile(picked))
        // A picked zip is imported under its file name without the .zip suffix.
        waitFor("the zip import") { shown(t("shader.imported").replace("%s", "Zipped")) }
        assertTrue(File(app.filesDir, "shaders/Zipped/smooth/z.glslp").isFile && File(app.filesDir, "shaders/Mine/lcd/mine.slangp").isFile)
        // After confirm(), the delete row removes the Mine pack, and retro and Zipped stay listed.
        tapRow(t("action.delete"))
        confirm()
        waitFor("the delete") { !shown("Mine") }
        assertFalse(File(app.filesDir, "shaders/Mine").exists())
        assertTrue(shown("retro") && shown("Zipped"))
    }

    @Test
    fun togglingAShaderFamilyOrGroupChangesTheChain() {
        openGraphics()
        val shaders = File(app.filesDir, "shaders/basic").path
        waitFor("the bundled presets") { shown(t("shader.family.crt")) }
        tapRow(t("shader.family.crt"))
        // Turning on the crt family adds its preset to the chain.
        assertEquals("$shaders/crt/scanlines.glslp", shaderSetting())
        tapRow("sharp")
        // Adding sharp appends it, so the chain keeps presets in the order they were turned on.
        assertEquals("$shaders/crt/scanlines.glslp;$shaders/sharp/sharp-bilinear.glslp", shaderSetting())
        tapRow(t("shader.family.crt"))
        // Turning crt off removes only its preset and leaves sharp in the chain.
        assertEquals("$shaders/sharp/sharp-bilinear.glslp", shaderSetting())
        assertTrue(shown("sharp-bilinear"))
    }
}
