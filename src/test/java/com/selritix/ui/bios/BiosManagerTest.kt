/*
 * Checks the BIOS manager against files written straight into the internal BIOS folder. It lists
 * only real BIOS images with region, version and size, sets one as the global BIOS, and deletes
 * another after confirmation. Reached from a game's own settings, it assigns a BIOS to that game
 * alone. The second test boots one game with its own BIOS and another with the global one, reading
 * the core's BIOS filename setting to see which was used.
 */
package com.selritix.ui.bios

import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.runtime.MainActivityRuntime
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class BiosManagerTest : AppTest() {
    /**
     * Writes a 512 KiB file that is all zero except "System ROM Version <rom>" at offset 0x100.
     * The test expects each row to carry that text's version plus the size; for example, a.bin's
     * 4.1 text is listed as NTSC-U · 4.1 · 512 KiB.
     */
    private fun bios(name: String, rom: String) = File(MainActivityRuntime.internalBiosDir(app), name).apply {
        writeBytes(ByteArray(512 * 1024).also { "System ROM Version $rom".toByteArray().copyInto(it, 0x100) })
    }

    @Test
    fun biosFilesAreListedChosenGloballyAndForAGameAndDeleted() {
        val a = bios("a.bin", "4.1 12/16/97 A")
        val b = bios("b.bin", "3.0 11/18/96 E")
        val c = bios("c.bin", "2.2 12/04/95 J")
        // A file in the same folder without that text must not be listed.
        File(a.parentFile, "notes.txt").writeText("not a BIOS")
        start()
        fromDrawer("nav.bios")
        assertTrue(shown("NTSC-U · 4.1 · 512 KiB") && shown("PAL · 3.0 · 512 KiB") && shown("NTSC-J · 2.2 · 512 KiB"))
        assertFalse(shown("notes.txt"))
        tap("a.bin")
        tap(t("setup.bios.useSelected"))
        // The runtime keeps the full path, while the core's Filenames/BIOS setting holds only the
        // file name.
        assertEquals(a.path, MainActivityRuntime.bios.value)
        assertEquals("a.bin", NativeApp.getSetting("Filenames", "BIOS", "string"))
        tap("c.bin")
        tap(t("action.delete"))
        confirm()
        // Delete removes the row and the file on disk.
        assertFalse(shown("c.bin") || c.exists())

        tap(t("action.back"))
        // A 900 ms hold on the game's tile opens its menu, which leads through its settings to the
        // same manager.
        activity.composeView!!.boundsOf("Crash Test")!!.let { touch(it.centerX(), it.centerY(), hold = 900) }
        tap(t("games.menu.settings"))
        tap(t("settings.category.Bios"))
        tap(t("settings.bios.manager"))
        tap("b.bin")
        tap(t("bios.thisGame"))
        assertTrue(shown(t("bios.gameUses").replace("%s", "b.bin")))
        // The per-game pick is stored under the game's serial, and the global BIOS stays at a.bin.
        assertEquals(b.path, BiosManagerViewModel.gameBios("SLUS-01234"))
        assertEquals(a.path, MainActivityRuntime.bios.value)
    }

    @Test
    fun aGamesOwnBiosBootsWithItAndOtherGamesBootTheGlobalOne() {
        // The bios.game.<serial> preference is written before start, so the first launch uses
        // own.bin. Another Game has no such entry and boots scph1001.bin.
        app.getSharedPreferences("selritix", 0).edit().putString("bios.game.SLUS-01234", bios("own.bin", "4.5 05/25/00 E").path).commit()
        start()
        launch("Crash Test")
        assertEquals("own.bin", NativeApp.getSetting("Filenames", "BIOS", "string"))
        MainActivityRuntime.stop()
        waitFor("the library") { shown("Another Game") }
        launch("Another Game")
        assertEquals("scph1001.bin", NativeApp.getSetting("Filenames", "BIOS", "string"))
    }
}
