/*
 * Runs the About screen end to end against a FolderServer that serves a temporary folder. The
 * version line must show both from settings and from the drawer. An update check against a
 * latest.json that carries the build's own version reports up to date. After the JSON is rewritten
 * with another version, the offer, its notes and the install follow. Writes to Updater.state are
 * watched through Compose snapshots to record the download percentages, and the installer Intent's
 * file must match the served APK byte for byte. The server is stopped in finally, so a failed
 * assertion does not leave it running.
 */
package com.selritix.ui.about

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.runtime.snapshots.Snapshot
import com.selritix.AppTest
import com.selritix.BuildConfig
import com.selritix.update.UpdateState
import com.selritix.update.Updater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.FolderServer
import java.io.File
import java.util.Collections

class AboutTest : AppTest() {
    /**
     * The about.version text has a %s slot, which is filled with BuildConfig.VERSION_NAME to give
     * the exact line the screen should show.
     */
    private val version get() = t("about.version").replace("%s", BuildConfig.VERSION_NAME)

    @Test
    fun versionShowsAndUpdateCheckReportsUpToDateThenDownloadsANewerVersionWithProgress() {
        val srv = tmp.newFolder("srv")
        val latest = File(srv, "updates/latest.json").apply { parentFile!!.mkdirs() }
        latest.writeText("""{"version":"${BuildConfig.VERSION_NAME}","notes":"","apkUrl":"app.apk"}""")
        // The body is 1 MiB (1 shl 20 bytes, each the low byte of its index), large enough that
        // the download reports the more than three progress steps the last assertion needs.
        val apk = File(srv, "updates/app.apk").apply { writeBytes(ByteArray(1 shl 20) { it.toByte() }) }
        // commit() writes synchronously, so the base URL is stored before start() brings the app
        // up.
        app.getSharedPreferences("selritix", 0).edit().putString("server.baseUrl", FolderServer.start(srv)).commit()
        try {
            start()
            openSettings("About")
            assertTrue(shown(version))
            key(KeyEvent.KEYCODE_BACK)
            fromDrawer("nav.about")
            assertTrue(shown(version))
            tap(t("update.check"))
            waitFor("the check") { shown(t("update.upToDate")) }
            latest.writeText("""{"version":"release-20261001","notes":"Faster menus","apkUrl":"app.apk"}""")
            tap(t("update.check"))
            waitFor("the offer") { shown(t("update.available").replace("%s", "release-20261001")) && shown("Faster menus") }
            val pcts = Collections.synchronizedList(mutableListOf<Int>())
            // Every snapshot write made while the updater is in Downloading appends its pct. The
            // list is synchronized because the observer runs on whichever thread does the write.
            val watch = Snapshot.registerGlobalWriteObserver { (Updater.state.value as? UpdateState.Downloading)?.let { pcts += it.pct } }
            tap(t("update.install"))
            // peek leaves the Intent queued, so nextStartedActivity below can still take it.
            waitFor("the installer") { shadowOf(app).peekNextStartedActivity() != null }
            watch.dispose()
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertTrue(File(install.data!!.path!!).readBytes().contentEquals(apk.readBytes()))
            // There must be more than three samples, they may never go down, and the last must be
            // exactly 100.
            assertTrue(pcts.size > 3 && pcts.zipWithNext().all { (a, b) -> a <= b } && pcts.last() == 100)
        } finally {
            FolderServer.stop()
        }
    }
}
