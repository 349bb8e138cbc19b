/*
 * Robolectric tests that drive the general settings page through the AppTest helpers and check the
 * effects in preferences, in app singletons such as LibraryMusic and LibraryTitles, in screen
 * pixels and in files on disk. Each test starts the activity and works the UI. It then reads state
 * back, either directly or after restart(), which proves the state was saved. Some tests seed the
 * "selritix" preferences before start() so the first screen already reflects them. Screenshots go
 * to target/screens, and corner() reads them back so background colours can be compared.
 */
package com.selritix.ui.settings

import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.KeyEvent
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.DiagnosticExportGate
import com.selritix.LibraryMusic
import com.selritix.LibraryTitles
import com.selritix.R
import com.selritix.core.Ps1Covers
import com.selritix.i18n.I18n
import com.selritix.navigation.UiNavigator
import com.selritix.ui.theme.LibraryChromePreferences
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import stubserver.FolderServer
import java.io.File
import javax.imageio.ImageIO

class GeneralPageTest : AppTest() {
    /**
     * Mode 0 is Context.MODE_PRIVATE, and the getter asks the app for the file on every use.
     */
    private val prefs get() = app.getSharedPreferences("selritix", 0)

    /** The colour at the bottom right corner of the screen (the page's background on the settings hub). */
    private fun corner(): Int {
        screenshot("general")
        // Samples three pixels in from the bottom-right edge. getRGB returns packed ARGB, so
        // opaque black compares equal to 0xFF000000.toInt().
        return ImageIO.read(File("target/screens/general.png")).run { getRGB(width - 3, height - 3) }
    }

    /** How many nodes on the screen show [text]. */
    private fun count(text: String) = nodeTexts().count { text in it }

    @Test
    fun settingsChangeTheLibraryTheLookAndTheMusicAndSurviveARestart() {
        // Every track the shadow media player opens reports a 2000 ms duration and no preparation
        // delay, so library music can start playing under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        // A last-play time for SLUS-01234 gives the recents shelf a game to show, so its title is
        // one of the two matches checked below.
        prefs.edit().putLong("playtime.last.SLUS-01234", System.currentTimeMillis()).commit()
        start()
        // The recents shelf's title and the sort by recent play read alike.
        assertTrue(count(t("games.recent.title")) == 2 && !shown(t("games.search.hint")) && LibraryMusic.isPlaying())
        // Baseline for the same count, which reads 2 after the toggles below and the restart.
        assertEquals(1, count("Another Game"))
        openSettings()
        tap(t("app.theme.Blue"))
        // Background under the Blue theme, kept to show that the OLED switch changes it.
        val dark = corner()
        tapRow(t("app.theme.oled"))
        // The OLED base turns the page background opaque black.
        assertEquals(0xFF000000.toInt(), corner())
        assertNotEquals(dark, corner())
        tapRow(t("app.orientation.2"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        // Each of these rows is a toggle. The checks after the restart read all five flipped
        // values back: search shown, titles doubled, recents gone, toolbar at the bottom and music
        // off.
        for (k in listOf("app.library.search", "app.library.titles", "app.library.recents", "app.toolbar.bottom", "app.music")) tapRow(t(k))
        // Turning music off stops playback at once, before any restart.
        assertFalse(LibraryMusic.isPlaying())
        // The volume slider's left end, under its label.
        val v = reveal(t("app.music.volume"))
        // Touches just inside the slider's left end, a little over one label height below the
        // label. The far-left position sets the volume to 0.
        touch(v.left + 2, v.bottom + v.height() * 1.2f)
        assertEquals(0, LibraryMusic.volumePercent.value)
        // The bytes are arbitrary. Only the picked file's name is checked on screen.
        val track = File(tmp.root, "track.ogg").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        tapRow(t("app.music.track"))
        // Answers the pending file picker request with the track's Uri.
        activity.answerActivityResult(Uri.fromFile(track))
        idle()
        assertTrue(shown("track.ogg"))

        // restart() recreates the app, so every check after it reads state that had to be saved.
        restart()
        // The app comes back on the screen it showed.
        key(KeyEvent.KEYCODE_BACK)
        // With search shown and the recents shelf gone, only the sort label still reads as a
        // recent title.
        assertTrue(shown(t("games.search.hint")) && count(t("games.recent.title")) == 1)
        assertEquals(2, count("Another Game"))
        // The toolbar now sits at the bottom, so the menu button's top lies in the lower half of
        // the view.
        assertTrue(activity.composeView!!.boundsOf(t("games.toolbar.menu"))!!.top > activity.composeView!!.height / 2)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        assertFalse(LibraryMusic.isPlaying())
        openSettings()
        // The OLED background, the 0% volume and the track name all survived the restart.
        assertEquals(0xFF000000.toInt(), corner())
        assertTrue(shown("0%") && shown("track.ogg"))
    }

    @Test
    fun bootLogoShowsAtStartAndOpacityFadesTheLibraryBackground() {
        // The opacity is written before start(), so the library's first frame draws the faded
        // background.
        prefs.edit().putInt("ui.library.opacity", 20).commit()
        start(bootLogo = true)
        val name = activity.getString(R.string.app_name)
        // The logo over everything, beside the library toolbar's own.
        assertEquals(2, count(name))
        // After 800 ms the boot logo is gone, and only the toolbar's app name remains.
        idle(800)
        assertEquals(1, count(name))
        val faded = corner()
        // Raising the opacity to 100 must change the corner pixel, which shows the setting reaches
        // the drawn background.
        LibraryChromePreferences.setLibraryOpacity(100)
        idle()
        assertNotEquals(faded, corner())
    }

    @Test
    fun languageChangesTheTextsAndBackLeadsToGeneral() {
        start()
        openSettings()
        tapRow(t("app.language"))
        // Picking Deutsch switches I18n.language to "de" at once, and the page title re-renders in
        // German.
        tap("Deutsch")
        assertEquals("de", I18n.language.value)
        assertTrue(shown("←  Sprache"))
        // Gamepad B leads from the language page back to General, whose title is now German.
        pad(KeyEvent.KEYCODE_BUTTON_B)
        assertTrue(shown("Allgemein") && shown(t("app.theme")))
        // The chosen language persists across a restart.
        restart()
        assertTrue(shown("Allgemein"))
    }

    @Test
    fun backupExportedIsRestoredByImportIntoAFreshInstall() {
        start()
        openSettings()
        tapRow(t("app.library.titles"))
        // A memory card file written after start must come back through the backup, which shows
        // the zip carries files as well as preferences.
        File(app.filesDir, "memcards/card1.mcd").apply { parentFile!!.mkdirs(); writeText("card") }
        // The system's document picker answers with a content Uri that writes to a file.
        val zip = File(tmp.root, "backup.zip")
        val doc = Uri.parse("content://docs/backup.zip")
        // Robolectric's content resolver shadow hands out the zip file's output stream when the
        // app writes to that Uri.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(doc) { zip.outputStream() }
        tapRow(t("app.backup.export"))
        activity.answerActivityResult(doc)
        // The export runs in the background, and AppJobs.backupBusy stays true until it ends.
        waitFor("the export") { !AppJobs.backupBusy.value }
        // Only the text before %s is compared, because the status fills that placeholder with a
        // value this test does not fix.
        assertTrue(AppJobs.backupStatus.value!!.startsWith(t("app.backup.exported").substringBefore("%s")))

        // A fresh install: a new process on the library, without the app's data.
        controller.pause().stop().destroy()
        UiNavigator.home()
        prefs.edit().clear().commit()
        app.filesDir.deleteRecursively()
        start()
        // Titles were turned on before the export, so false here proves the wipe reached that
        // setting.
        assertFalse(LibraryTitles.show.value)
        openSettings()
        tapRow(t("app.backup.import"))
        // Gamepad A confirms the import prompt before the file picker is answered.
        pad(KeyEvent.KEYCODE_BUTTON_A)
        activity.answerActivityResult(Uri.fromFile(zip))
        val before = activity
        // A successful import restarts the activity, which shows up as a new activity instance.
        waitFor("the restart") { activity !== before }
        idle()
        assertTrue(LibraryTitles.show.value)
        key(KeyEvent.KEYCODE_BACK)
        // With titles restored, the game's name shows twice.
        assertEquals(2, count("Crash Test"))
        assertEquals("card", File(app.filesDir, "memcards/card1.mcd").readText())
    }

    @Test
    fun importOfAMissingFileOrOfAnotherFileFailsAndKeepsTheApp() {
        start()
        openSettings()
        // Only the prefix before %s is fixed, and the failure reason follows it.
        val failed = t("app.backup.failed").substringBefore("%s")
        // Two failures are tried: a path that was never created and a text file that is not a
        // backup.
        for (f in listOf(File(tmp.root, "gone.zip"), File(tmp.root, "notes.txt").apply { writeText("hello") })) {
            tapRow(t("app.backup.import"))
            pad(KeyEvent.KEYCODE_BUTTON_A)
            activity.answerActivityResult(Uri.fromFile(f))
            waitFor("the import") { !AppJobs.backupBusy.value }
            assertTrue(AppJobs.backupStatus.value!!.startsWith(failed))
        }
        // The last attempt, the text file, ends with the not-a-backup reason.
        assertTrue(AppJobs.backupStatus.value!!.endsWith(t("app.backup.notBackup")))
        val before = activity
        // The activity stays the same instance for five seconds, so a failed import never restarts
        // the app.
        idle(5000)
        assertTrue(activity === before)
    }

    @OptIn(DelicateCoroutinesApi::class)
    @Test
    fun logExportReportsSavedAndBusyWhileOneRuns() {
        start()
        openSettings()
        tapRow(t("app.logs"))
        waitFor("the export") { ShadowToast.getTextOfLatestToast() == t("app.logs.saved") }
        // The export writes exactly one file into the external logs folder, and that file contains
        // the build's version name.
        assertTrue(app.getExternalFilesDir("logs")!!.listFiles()!!.single().readText().contains(com.selritix.BuildConfig.VERSION_NAME))
        val release = CompletableDeferred<Unit>()
        // A job held on release keeps DiagnosticExportGate occupied, so the next tap finds an
        // export already running.
        GlobalScope.launch { DiagnosticExportGate.run { release.await(); true } }
        tapRow(t("app.logs"))
        waitFor("the busy report") { ShadowToast.getTextOfLatestToast() == t("app.logs.busy") }
        // Completing release lets the held job finish instead of staying suspended after the test.
        release.complete(Unit)
    }

    @Test
    fun coverDownloadNeedsAServerThenFetchesTheMissingCoversAndCountsThem() {
        // This game's serial is served by neither the server nor the local covers, which makes the
        // later download run report a failure.
        File(games, "Third Game (USA) [SLUS-09999].bin").writeText("BOOT = cdrom:\\SLUS_099.99;1\n")
        val srv = tmp.newFolder("srv")
        for (s in listOf("SLUS-01234", "SLES-55555")) File(srv, "covers/$s.png").apply { parentFile!!.mkdirs(); writeText("png $s") }
        start()
        // A local cover for SLES-55555 must be kept and never replaced by the server's copy.
        Ps1Covers.coverFile(app, "SLES-55555").apply { parentFile!!.mkdirs(); writeText("mine") }
        openSettings()
        tapRow(t("app.covers"))
        // With no server URL stored, the cover download fails with the no-server message.
        waitFor("the failure") { shown(t("net.noServer")) }
        try {
            prefs.edit().putString("server.baseUrl", FolderServer.start(srv)).commit()
            tapRow(t("app.covers"))
            // Only SLUS-01234 is fetched, because SLES-55555 already has a cover, so the count is
            // 1.
            waitFor("the download") { shown(t("app.covers.done").replace("%d", "1")) }
            tapRow(t("app.covers"))
            // A second run has only SLUS-09999 left to fetch, and the server lacks it.
            waitFor("the cover the server lacks") { shown(t("app.covers.failed")) }
        } finally {
            // The finally block stops the server even when a wait times out, so it cannot carry
            // into later tests.
            FolderServer.stop()
        }
        assertEquals("png SLUS-01234", Ps1Covers.coverFile(app, "SLUS-01234").readText())
        assertEquals("mine", Ps1Covers.coverFile(app, "SLES-55555").readText())
    }
}
