/*
 * Walks the first-run setup: welcome, choose the games folder through the picker, pick a BIOS from
 * that folder, and finish. Afterwards it checks the runtime flags, folders, BIOS path and the
 * recursive folder setting. The second test shows that no folder blocks the way, a folder without
 * a BIOS says so, and removing the folder empties romsDirs.
 */
package com.selritix.ui.onboarding

import android.net.Uri
import com.selritix.AppTest
import com.selritix.config.Ps1SettingsStore
import com.selritix.runtime.MainActivityRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class SetupTest : AppTest() {
    @Test
    fun setupListsTheBiosAndCompletes() {
        // setupDone = false starts at the welcome page, with the library hidden.
        start(setupDone = false)
        assertTrue(shown(t("setup.welcome.heading")))
        assertFalse(shown("Crash Test"))
        tap(t("action.ok"))
        tap(t("setup.button.choose"))
        // The folder's Uri string is expected unchanged in romsDirs and in recursiveFolders.
        val dir = Uri.fromFile(games).toString()
        assertTrue(activity.answerActivityResult(Uri.parse(dir)))
        idle()
        assertTrue(shown(games.path))
        tap(t("action.ok"))
        waitFor("the BIOS list") { shown("scph1001.bin") }
        assertTrue(shown("NTSC-U · 4.1 · 512 KiB"))
        tap("scph1001.bin")
        tap(t("setup.bios.useSelected"))
        waitFor("the last page") { shown(t("setup.page.done.title")) }
        tap(t("action.ok"))
        waitFor("the library") { shown("Crash Test") && shown("Another Game") }
        assertTrue(MainActivityRuntime.setupComplete.value)
        assertEquals(listOf(dir), MainActivityRuntime.romsDirs.value)
        // The stored BIOS path points into the internal BIOS folder, not the games folder.
        assertEquals(File(MainActivityRuntime.internalBiosDir(app), "scph1001.bin").path, MainActivityRuntime.bios.value)
        assertTrue(dir in Ps1SettingsStore.load(app).recursiveFolders)
    }

    @Test
    fun noFolderBlocksTheWayAndAFolderWithoutBiosSaysSo() {
        start(setupDone = false)
        tap(t("action.ok"))
        tap(t("setup.button.choose"))
        // A null result acts as a cancelled picker, so OK stays blocked with setup.folder.none.
        activity.answerActivityResult(null)
        tap(t("action.ok"))
        assertTrue(shown(t("setup.folder.none")))
        tap(t("setup.button.choose"))
        activity.answerActivityResult(Uri.fromFile(tmp.newFolder("empty")))
        tap(t("action.ok"))
        waitFor("the BIOS page") { shown(t("setup.bios.none")) }
        tap(t("action.back"))
        tap(t("setup.button.remove"))
        // Removing the folder clears both the shown entry and romsDirs.
        assertTrue(shown(t("setup.folder.none")) && MainActivityRuntime.romsDirs.value.isEmpty())
    }
}
