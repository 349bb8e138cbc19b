/*
 * Starts the Main activity under Robolectric, moves the main looper's clock three seconds, saves a
 * PNG of the Compose view and prints the runtime's state for inspection. It asserts nothing, so it
 * passes unless startup or rendering throws.
 */
package com.selritix

import android.os.Looper
import androidx.activity.compose.composeView
import com.selritix.runtime.MainActivityRuntime
import kr.co.iefriends.pcsx2.NativeApp
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/**
 * The README's start command: builds the app's activity on a landscape phone-sized screen, lets it
 * run, writes the screen to target/screen.png and prints the emulator state. With -Dgames=<folder>
 * setup counts as done with that games folder, so the library shows instead of setup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w780dp-h360dp-land")
class AppLauncher {
    @Test
    fun start() {
        // commit writes synchronously before the activity is built, so startup reads
        // setup.complete and a one-folder JSON list as if setup had been done.
        System.getProperty("games")?.let { games ->
            RuntimeEnvironment.getApplication().getSharedPreferences("selritix", 0).edit()
                .putBoolean("setup.complete", true)
                .putString("setup.romsDirs", JSONArray(listOf(File(games).absolutePath)).toString())
                .commit()
        }
        val activity = Robolectric.buildActivity(Main::class.java).setup().get()
        // Robolectric's main looper does not run by itself. Idling it moves its clock so that work
        // and animations posted within 3 s run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val png = File("target/screen.png")
        // composeView is nullable, and !! throws if the activity shows no Compose content.
        activity.composeView!!.writePng(png)
        println("screen: ${png.absolutePath}")
        println("emulator: state=${MainActivityRuntime.eState.value} vm=${NativeApp.hasActiveVM()} " +
            "setupComplete=${MainActivityRuntime.setupComplete.value} game=${MainActivityRuntime.currentGame.value?.title}")
    }
}
