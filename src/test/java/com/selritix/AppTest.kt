/*
 * Base for end-to-end Robolectric tests. A subclass calls start, then drives the UI with tap, key,
 * pad and touch, each of which idles the main looper after dispatching so the next step sees a
 * settled screen. Text lookup goes through boundsOf on the Compose view, and shown, nodeTexts and
 * reveal rely on the same search. waitFor mixes real sleeps with clock steps because the emulator
 * core runs on its own thread. The @After method resets the shared runtime objects so the next
 * test starts from the library home.
 */
package com.selritix

import android.content.Intent
import android.graphics.RectF
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.compose.composeView
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.selritix.i18n.I18n
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.InGameOverlay
import com.selritix.ui.WindowImpl
import com.selritix.ui.common.GlobalConfirm
import kr.co.iefriends.pcsx2.NativeApp
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * Starts the app as a user does (the launcher activity on a landscape phone screen) and drives it
 * through its screen: taps on texts, keys, the main looper's clock. The app's objects live on between
 * tests of one run, as in one process, so each test ends with the game stopped and the library home.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w780dp-h360dp-land")
abstract class AppTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh folder and a fresh
     * lazy games.
     */
    @get:Rule val tmp = TemporaryFolder()
    lateinit var controller: ActivityController<Main>
    val activity: Main get() = controller.get()
    val app get() = RuntimeEnvironment.getApplication()

    /** Two discs whose names and first bytes carry their serials, and a PS1-sized BIOS image. */
    val games: File by lazy {
        // File names carry the serials in brackets, and the contents hold a BOOT line with the
        // same serial. The BIOS file is 512 * 1024 = 524,288 bytes, with a version text at offset
        // 0x100.
        tmp.newFolder("games").also { dir ->
            File(dir, "Crash Test (USA) [SLUS-01234].bin").writeText("BOOT = cdrom:\\SLUS_012.34;1\n")
            File(dir, "Another Game (Europe) [SLES-55555].iso").writeText("BOOT = cdrom:\\SLES_555.55;1\n")
            File(dir, "scph1001.bin").writeBytes(ByteArray(512 * 1024).also {
                "System ROM Version 4.1 12/16/97 A".toByteArray().copyInto(it, 0x100)
            })
        }
    }

    /** Launches the app; with [setupDone] the games folder and the BIOS count as chosen in setup. */
    fun start(setupDone: Boolean = true, bootLogo: Boolean = false): Main {
        // Written on every start with commit, so the value is on disk before the activity reads
        // it.
        app.getSharedPreferences("selritix", 0).edit().putBoolean("ui.bootLogo", bootLogo).commit()
        if (setupDone) app.getSharedPreferences("selritix", 0).edit()
            .putBoolean("setup.complete", true)
            .putString("setup.romsDirs", JSONArray(listOf(games.absolutePath)).toString())
            .putString("setup.bios", File(games, "scph1001.bin").absolutePath).commit()
        open(null)
        return activity
    }

    /** Ends the activity, runs [between] and starts it again with [intent], as after the process was dropped. */
    fun restart(intent: Intent? = null, between: () -> Unit = {}) {
        // Tears down in the same order as the platform does, and between runs while no activity
        // exists.
        controller.pause().stop().destroy()
        between()
        open(intent)
    }

    private fun open(intent: Intent?) {
        // setup takes the new activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(Main::class.java, intent).setup()
        // With the default 700 ms, idle runs 35 steps of 20 ms. A value under 20 ms runs no step
        // at all.
        idle()
    }

    /** Lets the app run for [ms] of its clock, in frame-sized steps so animations settle. */
    fun idle(ms: Long = 700) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Runs the app's clock, and lets the core's thread run, until [cond] holds; fails after [ms] of real time. */
    fun waitFor(what: String, ms: Long = 10_000, cond: () -> Boolean) {
        // The deadline is real time because the condition may depend on the core's thread. Each
        // pass sleeps 5 ms of real time and moves the app's clock 40 ms.
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
            idle(40)
        }
    }

    fun t(key: String) = I18n.get(key)
    /**
     * True whenever boundsOf finds the text, which, as reveal notes, includes nodes scrolled off
     * with empty bounds.
     */
    fun shown(text: String) = activity.composeView!!.boundsOf(text) != null

    fun tap(text: String) {
        val b = activity.composeView!!.boundsOf(text) ?: throw AssertionError("\"$text\" is not on the screen")
        touch(b.centerX(), b.centerY())
    }

    /** A finger put down at ([x], [y]) for [hold] ms, moved through [moves] and lifted. */
    fun touch(x: Float, y: Float, vararg moves: Pair<Float, Float>, hold: Long = 40) {
        // All events share downTime t, so they form one gesture.
        val t = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(hold)
        // UP is sent where the last move ended, or at the starting point when there are no moves.
        var last = x to y
        for (m in moves) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, m.first, m.second, 0))
            idle(40)
            last = m
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, last.first, last.second, 0))
        idle()
    }

    fun key(code: Int) {
        // These events carry no source. pad marks its events as SOURCE_GAMEPAD so the app can
        // handle them as gamepad input.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle()
    }

    /** A gamepad button pressed and let go, then [ms] of the app's clock. */
    fun pad(code: Int, ms: Long = 700) {
        // DOWN and UP are sent back to back, with zero times and no idle between them.
        for (a in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            activity.dispatchKeyEvent(KeyEvent(0, 0, a, code, 0, 0, 0, 0, 0, InputDevice.SOURCE_GAMEPAD))
        idle(ms)
    }

    /** The texts of each node on the screen, in the order boundsOf searches them. */
    fun nodeTexts(): List<List<String>> {
        // The scene field is read by reflection, with isAccessible set, because ComposeView does
        // not expose it.
        val scene = ComposeView::class.java.getDeclaredField("scene").apply { isAccessible = true }.get(activity.composeView) as ImageComposeScene
        // A queue seeded with every root gives a breadth-first, level-by-level order.
        val nodes = ArrayDeque(scene.semanticsOwners.map { it.rootSemanticsNode })
        val out = ArrayList<List<String>>()
        // A node without Text adds an empty list, so the output has exactly one entry per node.
        while (nodes.isNotEmpty()) nodes.removeFirst().let { n ->
            out += n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }
            nodes.addAll(n.children)
        }
        return out
    }

    /**
     * Where [text] shows (a node scrolled off has empty or clipped bounds); else flings the list under
     * [across] of the width to its top and drags it slowly (no fling) until the text shows.
     */
    fun reveal(text: String, across: Float = 0.97f): RectF {
        val v = activity.composeView!!
        val x = v.width * across
        // Up to 20 tries. The first try drags downward twice to fling the list to its top, and the
        // later ones drag 120 px upward and hold at 180 so no fling is started.
        repeat(20) { i ->
            val b = v.boundsOf(text) ?: throw AssertionError("\"$text\" is not on the page")
            // A height over 12 px counts as on screen. Smaller means clipped or scrolled off.
            if (b.height() > 12) return b
            if (i == 0) repeat(2) { touch(x, 170f, x to 250f, x to 340f) }
            else touch(x, 300f, x to 240f, x to 180f, x to 180f, x to 180f)
        }
        throw AssertionError("\"$text\" stays off the screen")
    }

    fun tapRow(text: String, across: Float = 0.97f) = reveal(text, across).let { touch(it.centerX(), it.centerY()) }

    /** Opens the drawer with the library's menu button and taps [key]'s entry. */
    fun fromDrawer(key: String) {
        tap(t("games.toolbar.menu"))
        tapRow(t(key), 0.1f)
    }

    /** Opens the settings hub from the drawer, or the first game's from its menu when [game]; then [category] when given. */
    fun openSettings(category: String? = null, game: Boolean = false) {
        // tap takes the first "⋮" in boundsOf's search order, which is the first game's menu.
        if (game) { tap("⋮"); tap(t("games.menu.settings")) } else fromDrawer("nav.settings")
        category?.let { tapRow(t("settings.category.$it"), 0.1f) }
    }

    /** Confirms the dialog shown: its confirm button, right of Cancel, reads as the button that opened it. */
    fun confirm() {
        // The confirm button is found 40 px right of Cancel's right edge, on the same row. This
        // depends on that dialog layout.
        val cancel = activity.composeView!!.boundsOf(t("action.cancel"))!!
        touch(cancel.right + 40, cancel.centerY())
    }

    /** Launches [title] from the library and waits for the core's first frames. */
    fun launch(title: String) {
        tap(title)
        // Waits for both RUNNING and at least one presented frame, so the core has actually
        // produced output.
        waitFor("$title to run") { MainActivityRuntime.eState.value == EmuState.RUNNING && NativeApp.getPresentedFrameCount() > 0 }
        assertTrue(MainActivityRuntime.currentGame.value?.title == title)
    }

    fun screenshot(name: String) = activity.composeView!!.writePng(File("target/screens/$name.png"))

    @After
    fun stopApp() {
        // Runs only if the test started the activity.
        if (::controller.isInitialized) {
            // Stops the VM first and waits, because the runtime objects outlive the test. Dialogs,
            // the overlay and the route are cleared before the activity is destroyed.
            MainActivityRuntime.stop()
            waitFor("the VM to stop", 10_000) { !NativeApp.hasActiveVM() && MainActivityRuntime.eState.value == EmuState.STOPPED }
            GlobalConfirm.dismiss()
            if (WindowImpl.overlayVisible.value) InGameOverlay.close()
            UiNavigator.home()
            controller.pause().stop().destroy()
        }
    }
}
