package com.selritix

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.compose.composeView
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
    @get:Rule val tmp = TemporaryFolder()
    lateinit var controller: ActivityController<Main>
    val activity: Main get() = controller.get()
    val app get() = RuntimeEnvironment.getApplication()

    /** Two discs whose names and first bytes carry their serials, and a PS1-sized BIOS image. */
    val games: File by lazy {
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
        app.getSharedPreferences("selritix", 0).edit().putBoolean("ui.bootLogo", bootLogo).commit()
        if (setupDone) app.getSharedPreferences("selritix", 0).edit()
            .putBoolean("setup.complete", true)
            .putString("setup.romsDirs", JSONArray(listOf(games.absolutePath)).toString())
            .putString("setup.bios", File(games, "scph1001.bin").absolutePath).commit()
        controller = Robolectric.buildActivity(Main::class.java).setup()
        idle()
        return activity
    }

    /** Lets the app run for [ms] of its clock, in frame-sized steps so animations settle. */
    fun idle(ms: Long = 700) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    /** Runs the app's clock, and lets the core's thread run, until [cond] holds; fails after [ms] of real time. */
    fun waitFor(what: String, ms: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(5)
            idle(40)
        }
    }

    fun t(key: String) = I18n.get(key)
    fun shown(text: String) = activity.composeView!!.boundsOf(text) != null

    fun tap(text: String) {
        val b = activity.composeView!!.boundsOf(text) ?: throw AssertionError("\"$text\" is not on the screen")
        touch(b.centerX(), b.centerY())
    }

    fun touch(x: Float, y: Float, vararg moves: Pair<Float, Float>) {
        val t = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        idle(40)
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
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle()
    }

    /** Launches [title] from the library and waits for the core's first frames. */
    fun launch(title: String) {
        tap(title)
        waitFor("$title to run") { MainActivityRuntime.eState.value == EmuState.RUNNING && NativeApp.getPresentedFrameCount() > 0 }
        assertTrue(MainActivityRuntime.currentGame.value?.title == title)
    }

    fun screenshot(name: String) = activity.composeView!!.writePng(File("target/screens/$name.png"))

    @After
    fun stopApp() {
        if (::controller.isInitialized) {
            MainActivityRuntime.stop()
            waitFor("the VM to stop", 10_000) { !NativeApp.hasActiveVM() && MainActivityRuntime.eState.value == EmuState.STOPPED }
            GlobalConfirm.dismiss()
            if (WindowImpl.overlayVisible.value) InGameOverlay.close()
            UiNavigator.home()
            controller.pause().stop().destroy()
        }
    }
}
