/*
 * Runs the whole app from one activity. The companion holds process-wide Compose state and the VM
 * lifecycle flags guarded by vmLifecycleLock, while each activity instance owns input routing and
 * the Compose tree. boot records the game and path, start spawns the VM thread under a new
 * vmRunGeneration and posts runnables that carry it, and stop asks the core to shut down. Key and
 * joystick events go to PadRouter while a game has input, otherwise to the confirm dialog, the
 * in-game menu, settings or the library. prefs must be set by onCreate before any companion method
 * reads it.
 */
package com.selritix.runtime

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.hardware.input.InputManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.selritix.DiscordPresence
import com.selritix.ControllerSkinStore
import com.selritix.EmuState
import com.selritix.GameInfo
import com.selritix.LibraryMusic
import com.selritix.LibraryRecentShelf
import com.selritix.LibraryTitles
import com.selritix.PauseMusic
import com.selritix.config.ConfigStore
import com.selritix.config.Ps1GameSettings
import com.selritix.config.Ps1Settings
import com.selritix.config.Ps1SettingsStore
import com.selritix.core.Ps1Playlist
import com.selritix.core.Ps1SafAccess
import com.selritix.i18n.I18n
import com.selritix.input.ControllerHoldTracker
import com.selritix.input.ControllerMappings
import com.selritix.input.ControllerMappings.Action
import com.selritix.input.PadRouter
import com.selritix.navigation.UiNavigator
import com.selritix.ui.GameOsd
import com.selritix.ui.InGameOverlay
import com.selritix.ui.ScreenPinning
import com.selritix.ui.WindowImpl
import com.selritix.ui.bios.BiosManagerViewModel
import com.selritix.ui.common.ArmsLogo
import com.selritix.ui.common.ConfirmOverlay
import com.selritix.ui.common.GlobalConfirm
import com.selritix.ui.emulation.EmulationMenuInputController
import com.selritix.ui.emulation.EmulationMenuScreen
import com.selritix.ui.home.HomeInputController
import com.selritix.ui.settings.SettingsControllerNav
import com.selritix.ui.theme.Armsx2Theme
import com.selritix.ui.theme.BootLogoPreferences
import com.selritix.ui.theme.LauncherOrientationPreferences
import com.selritix.ui.theme.LibraryBackgroundColorPreferences
import com.selritix.ui.theme.LibraryChromePreferences
import com.selritix.ui.theme.ThemePreferences
import com.selritix.ui.theme.ToolbarPositionPreferences
import com.selritix.ui.touch.TouchControls
import com.selritix.ui.touch.TouchControlsOverlay
import java.io.File
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sign
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kr.co.iefriends.pcsx2.NativeApp
import org.json.JSONArray

private const val TAG = "MainActivityRuntime"
private const val KEY_SETUP = "setup.complete"
private const val BOOT_LOGO_MS = 1200L
private const val KEY_BIOS = "setup.bios"
private const val KEY_ROMS = "setup.romsDirs"
/**
 * PadRouter source names: pad key events press as PAD and joystick axes as AXIS, so a device
 * removal can release each separately.
 */
private const val PAD = "pad"
private const val AXIS = "axis"

/** Launcher orientation per LauncherOrientationPreferences.mode: follow, landscape, portrait, locked. */
private val LAUNCHER_ORIENTATIONS = intArrayOf(
    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
    ActivityInfo.SCREEN_ORIENTATION_LOCKED,
)

/** Boots the BIOS as soon as the core is ready, when the pref "bios.autoBoot" is on. */
internal val AUTO_BOOT_BIOS: Boolean get() = MainActivityRuntime.prefs.getBoolean("bios.autoBoot", false)

/**
 * The app's activity: hosts the library and the game surface, runs the VM on its own thread and
 * routes controllers to the game or to the frontend. The companion holds the app state.
 */
open class MainActivityRuntime : ComponentActivity(), InputManager.InputDeviceListener {
    // State shared by every activity instance and the VM thread; it lives outside any one
    // activity, so it survives recreate.
    companion object {
        const val EXTRA_GAME_PATH = "gamePath"
        const val EXTRA_EXIT_ON_END = "exitOnEnd"
        /** The state slot of the quick save and load hotkeys. */
        const val QUICK_SLOT = 1

        /**
         * Set in onCreate before anything reads it; it is lateinit, so an earlier read throws.
         */
        lateinit var prefs: SharedPreferences
        lateinit var appContext: Context
        /**
         * RUNNING and PAUSED mean a game is up; EMULATOR_UNSUPPORTED and RENDER_UNSUPPORTED, set
         * in onCreate, stop start from booting.
         */
        val eState = mutableStateOf(EmuState.STOPPED)
        val currentGame = mutableStateOf<GameInfo?>(null)
        /**
         * The newest activity; onDestroy clears it only while it still points at that activity.
         */
        @Volatile var instance: MainActivityRuntime? = null
        /**
         * Bumped inside the lock for each boot; the runnables posted by start and onVmRunning
         * carry the value they were made for.
         */
        @Volatile var vmRunGeneration = 0L
        /**
         * vmStopInProgress and vmRestartAfterStop are set together under vmLifecycleLock. A stop
         * ordered by start flags a restart, while one ordered by stop does not. runVmThreadChecked
         * skips booting while a stop is in progress.
         */
        @Volatile var vmStopInProgress = false
        @Volatile var vmRestartAfterStop = false
        /**
         * True from the moment start claims a boot; stop does nothing while it is false.
         */
        @Volatile var vmRunLoopActive = false
        val vmLifecycleLock = Any()
        val vmUiHandler = Handler(Looper.getMainLooper())
        /**
         * The path that start boots; an empty path means the BIOS alone.
         */
        @Volatile var m_szGamefile = ""
        /**
         * While this is true, the activity asks for FULL_USER instead of the launcher's
         * orientation.
         */
        @Volatile var emulationOwnsOrientation = false
        /**
         * Replaced in every onCreate, so each activity renders into its own view.
         */
        val surface = mutableStateOf<EmuSurfaceView?>(null)
        val focusRequester = FocusRequester()
        /**
         * Gates two things: launching a pending external game, and pushing a newly chosen BIOS
         * name at once.
         */
        val nativeReady = mutableStateOf(false)
        val setupComplete = mutableStateOf(false)
        /**
         * Raised by resolveSession when a saved folder grant is no longer held.
         */
        val setupRecoveryNeeded = mutableStateOf(false)
        val bios = mutableStateOf<String?>(null)
        val romsDirs = mutableStateOf<List<String>>(emptyList())

        /** A state to load once the booted game runs: [bootLoadSlot], or the autosave when null. */
        @Volatile private var bootLoadRequested = false
        @Volatile private var bootLoadSlot: Int? = null
        /**
         * A path from an intent or the file picker, kept until both nativeReady and setupComplete
         * are true.
         */
        @Volatile private var pendingExternalPath: String? = null
        /**
         * Set from an intent extra; a picked file clears it, so only an intent with the extra
         * closes the app when its game ends.
         */
        @Volatile private var exitOnGameEnd = false
        /**
         * Lives in the companion, so a recreated activity never starts core init a second time.
         */
        @Volatile private var emucoreInitStarted = false
        private var gyroRecenterHook: (() -> Unit)? = null
        private var autoScanJob: Job? = null
        /**
         * The SupervisorJob keeps one failed child from cancelling the others in this scope.
         */
        private val vmScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

        /** Boots [m_szGamefile] (the BIOS when empty) on its own thread; while a VM runs, restarts it. */
        fun start() {
            // Unsupported devices never boot anything, not even the BIOS.
            if (eState.value == EmuState.EMULATOR_UNSUPPORTED || eState.value == EmuState.RENDER_UNSUPPORTED) return
            // A mutable box, so the VM thread and StartVmTask see the generation that was fixed
            // inside the lock.
            val gen = Ref.LongRef()
            synchronized(vmLifecycleLock) {
                // A VM that is still active, by the flag or by the core's own report, turns this
                // call into stop-then-restart. The flags are set, shutdown is requested, and a
                // watchdog is posted with the generation being stopped; nothing boots here. A
                // hasActiveVM failure counts as no VM.
                if (vmRunLoopActive || runCatching { NativeApp.hasActiveVM() }.getOrDefault(false)) {
                    vmRestartAfterStop = true
                    vmStopInProgress = true
                    runCatching { NativeApp.shutdown() }
                    vmUiHandler.post(ArmRestartWatchdogRunnable(Ref.IntRef(), vmUiHandler, vmRunGeneration))
                    return
                }
                // The new generation and the run-loop flag are claimed together, so two starts
                // cannot boot under one number. Example: generation 4 becomes 5 for this boot.
                gen.element = ++vmRunGeneration
                vmRunLoopActive = true
                vmStopInProgress = false
            }
            // Set before the thread runs, so the UI switches to the game state at once.
            eState.value = EmuState.RUNNING
            // Every boot starts with a playlist's first disc in the drive.
            Ps1Playlist.inserted.value = null
            // The core boots the game's own BIOS, else the global one.
            pushBiosName(BiosManagerViewModel.gameBios(currentGame.value?.settingsKey) ?: bios.value)
            // Captured now, so a later boot that changes m_szGamefile cannot alter this run.
            val path = m_szGamefile
            thread(isDaemon = true, name = "selritix-vm") {
                runCatching {
                    // An empty path runs the BIOS. Otherwise runBlocking keeps this daemon thread
                    // busy for the whole StartVmTask. Anything thrown is logged and the thread
                    // ends.
                    if (path.isEmpty()) startBiosRun(gen.element) else runBlocking { runTask(StartVmTask(gen)) }
                }.onFailure { Log.e(TAG, "VM thread failed", it) }
            }
            // The poll gets the same generation as the thread it watches.
            vmUiHandler.post(ScheduleVmRunningPollRunnable(gen.element, vmUiHandler))
        }

        /** Boots [game]; once it runs, loads [loadSlot], or the autosave when [loadAutosave]. */
        fun launchGame(game: GameInfo, loadSlot: Int? = null, loadAutosave: Boolean = false) =
            boot(game, gamePath(game), loadSlot, loadAutosave)

        /** The path the core boots for [game], as [m_szGamefile] and the save states hold it. */
        fun gamePath(game: GameInfo) = if (game.uri.scheme == "file") game.uri.path.orEmpty() else game.uri.toString()

        /**
         * An empty path with no game boots the BIOS alone, with no state to load.
         */
        fun startBios() = boot(null, "")

        /**
         * The fields are set before start because start reads currentGame and m_szGamefile;
         * bootLoadRequested is true for a slot or for the autosave.
         */
        private fun boot(game: GameInfo?, path: String, loadSlot: Int? = null, loadAutosave: Boolean = false) {
            currentGame.value = game
            m_szGamefile = path
            bootLoadSlot = loadSlot
            bootLoadRequested = loadSlot != null || loadAutosave
            start()
        }

        /** Asks the running VM to stop; the library comes back once it has. */
        fun stop() {
            // Nothing happens when no run loop is active. Clearing vmRestartAfterStop cancels a
            // restart that start may have queued.
            synchronized(vmLifecycleLock) {
                if (!vmRunLoopActive) return
                vmRestartAfterStop = false
                vmStopInProgress = true
            }
            autoScanJob?.cancel()
            // The shutdown request is made outside the lock.
            runCatching { NativeApp.shutdown() }
        }

        fun pause() {
            // Only a running game pauses, and eState changes even when the native call throws.
            if (eState.value != EmuState.RUNNING) return
            runCatching { NativeApp.pause() }
            eState.value = EmuState.PAUSED
        }

        fun resume() {
            // The mirror of pause: only a paused game resumes, whatever the native call does.
            if (eState.value != EmuState.PAUSED) return
            runCatching { NativeApp.resume() }
            eState.value = EmuState.RUNNING
        }

        /** First frame seen: game orientation, the state load asked for at boot, a path launch's identity. */
        fun onVmRunning() {
            // Read once, so both posted runnables target the boot that produced this frame.
            val gen = vmRunGeneration
            applyInstanceOrientation()
            if (bootLoadRequested) {
                // Cleared before posting, so a second first-frame report cannot load the state
                // twice.
                bootLoadRequested = false
                vmUiHandler.post(OnVmRunningTryLoadRunnable(gen, vmUiHandler, bootLoadSlot))
            }
            // No game but a non-empty path means a launch by path, as
            // launchPendingExternalGameIfReady makes; the runnable receives that path.
            if (currentGame.value == null && m_szGamefile.isNotEmpty()) {
                vmUiHandler.post(AdoptExternalGameIdentityRunnable(gen, vmUiHandler, m_szGamefile))
            }
        }

        /** Fast forward lifts the frame limiter; ending it restores the game's own setting. */
        fun setFastForward(on: Boolean) {
            // Example: a game whose limiter is on gets false while fast forward is on and true
            // again when it ends. A game with the limiter off keeps it off either way.
            val s = ConfigStore.resolveForGame(currentGame.value?.settingsKey)
            runCatching { s.copy(frameLimiter = s.frameLimiter && !on).applyTo() }
        }

        /** Saves [QUICK_SLOT] off the main thread and tells the player how it went. */
        fun saveQuickState() {
            thread(isDaemon = true, name = "selritix-save") {
                // A thrown error counts as a failed save; the toast's %d becomes the slot number,
                // 1.
                val ok = runCatching { NativeApp.saveStateToSlot(QUICK_SLOT) }.getOrDefault(false)
                GameOsd.toast(I18n.get(if (ok) "savestate.saved" else "savestate.error.save").replace("%d", QUICK_SLOT.toString()))
            }
        }

        fun applyRendererPrefs() {
            ConfigStore.resolveForGame(currentGame.value?.settingsKey).applyTo()
        }

        /** Runs the VM on the calling thread until it stops; a boot failure is logged and shown. */
        fun runVmThreadChecked(path: String, kind: String) {
            // A stop has already been asked for, so the VM is not booted at all.
            if (vmStopInProgress) return
            val ok = try {
                NativeApp.runVMThread(path)
            } catch (t: Throwable) {
                Log.e(TAG, "$kind VM failed", t)
                false
            }
            if (ok) return
            // Paths in this log line are cut to 240 characters.
            Log.w(TAG, "$kind VM did not boot: ${path.take(240)}")
            // This can run off the main thread, so the toast is posted to the main looper, and it
            // is skipped when no activity is alive.
            vmUiHandler.post { instance?.let { Toast.makeText(it, I18n.get("vm.bootFailed"), Toast.LENGTH_LONG).show() } }
        }

        fun onReturnedToLibrary() {
            // Undoes game-only state in order: hides the menu, clears the orientation flag before
            // reapplying it, stops pinning and the scan hold, and forgets the game.
            WindowImpl.overlayVisible.value = false
            emulationOwnsOrientation = false
            applyInstanceOrientation()
            instance?.let { ScreenPinning.stop(it) }
            autoScanJob?.cancel()
            currentGame.value = null
        }

        /** Closes the app when the launching intent asked to leave once its game ends. */
        fun finishToLauncherIfRequested() {
            // One-shot: the flag is cleared before the activity finishes.
            if (!exitOnGameEnd) return
            exitOnGameEnd = false
            instance?.finish()
        }

        fun startAutoProgressiveScanHold() {
            // Only one hold job runs at a time; a new one replaces the old.
            autoScanJob?.cancel()
            autoScanJob = vmScope.launch { holdAutoProgressiveScan() }
        }

        fun launchPendingExternalGameIfReady() {
            // The path stays pending until the core is ready and setup is done. Booting with no
            // game lets onVmRunning adopt the path's identity.
            val path = pendingExternalPath ?: return
            if (!nativeReady.value || !setupComplete.value) return
            pendingExternalPath = null
            boot(null, path)
        }

        /**
         * mkdirs runs on every call, so the folder exists when it is returned.
         */
        fun internalBiosDir(ctx: Context): File = File(ctx.filesDir, "bios").apply { mkdirs() }

        /** The core's data folder (BIOS copies, per-game ini files). */
        fun systemDirPosix(): String? =
            runCatching { (appContext.getExternalFilesDir(null) ?: appContext.filesDir).absolutePath }.getOrNull()

        fun copyFileViaTemp(src: File, dst: File) {
            // Example: a dst named "a.bin" is first written as "a.bin.tmp", so dst only changes
            // after the copy completes. If the rename fails, dst is deleted and the rename is
            // tried again.
            val tmp = File(dst.parentFile, dst.name + ".tmp")
            src.copyTo(tmp, overwrite = true)
            if (!tmp.renameTo(dst)) {
                dst.delete()
                tmp.renameTo(dst)
            }
        }

        /** Stops the game and rebuilds the activity, which reloads every store. */
        fun restartApp(ctx: Context) {
            // The VM is asked to stop first; the activity recreated is instance, or ctx when it is
            // an Activity.
            stop()
            (instance ?: ctx as? Activity)?.recreate()
        }

        fun reopenSetup() {
            // Both the state and the pref change, so setup shows again even after a restart.
            setupComplete.value = false
            prefs.edit().putBoolean(KEY_SETUP, false).apply()
        }

        /** Ends first-run setup and starts the core. */
        fun completeSetup() {
            // The pref is saved before the core is kicked off; with no live activity, nothing is
            // started here.
            setupComplete.value = true
            prefs.edit().putBoolean(KEY_SETUP, true).apply()
            instance?.kickoffEmucoreInitIfSetupComplete()
        }

        /** The BIOS file to boot; the core learns it at once when it is up. */
        fun setBios(path: String?) {
            // Always stored. It is pushed to the core only once the core is ready; otherwise start
            // pushes the chosen BIOS at boot.
            bios.value = path
            prefs.edit().putString(KEY_BIOS, path).apply()
            if (nativeReady.value) pushBiosName(path)
        }

        /** Tells the core the file name of the BIOS at [path]; nothing when it has none. */
        private fun pushBiosName(path: String?) {
            // Only the file name goes to the core. Example: "/x/bios/a.bin" sends "a.bin"; a null
            // path or an empty name sends nothing.
            val name = path?.let { File(it).name }?.takeIf { it.isNotEmpty() } ?: return
            runCatching {
                NativeApp.setSetting("Filenames", "BIOS", "string", name)
                NativeApp.commitSettings()
            }
        }

        /** The games folders (Uri strings or paths); the PS1 config follows them. */
        fun setRomsDirs(dirs: List<String>) {
            romsDirs.value = dirs
            // Stored as a JSON array, the same format onCreate parses back.
            prefs.edit().putString(KEY_ROMS, JSONArray(dirs).toString()).apply()
            // Ps1SettingsStore.update gets onPs1Settings, which writes romsDirs into the PS1
            // folders; any failure is ignored.
            runCatching { Ps1SettingsStore.update(appContext, null, ::onPs1Settings) }
        }

        fun setGyroRecenterHook(hook: (() -> Unit)?) {
            gyroRecenterHook = hook
        }

        /** The folder of a games-folder grant, or null (asking to re-pick it) when the grant is gone. */
        fun resolveSession(s: Ps1SafAccess.Session): String? {
            // A grant check that throws counts as not granted.
            if (runCatching { Ps1SafAccess.isGranted(appContext, s) }.getOrDefault(false)) return s.treeUri.toString()
            setupRecoveryNeeded.value = true
            return null
        }

        /** Launches a game file the user picked. */
        @JvmStatic
        fun onPathSelected(rt: MainActivityRuntime, path: String): Any {
            // A picked file never closes the app when its game ends.
            pendingExternalPath = path
            exitOnGameEnd = false
            rt.launchPendingExternalGame()
            return Unit
        }

        /** PS1 settings with the library folders set to [romsDirs]. */
        @JvmStatic
        fun onPs1Settings(s: Ps1Settings): Ps1Settings = s.copy(folders = romsDirs.value)

        /** Takes the data of a callback whose type nothing else in the app produces; it has nothing to act on. */
        @JvmStatic
        fun onData(d: unnamed.ml2): Any = d
    }

    // False while the activity is paused. Together with gameUp and the menu flag, it decides
    // menuUp in the Compose tree.
    private val inForeground = mutableStateOf(false)
    // Time of the last menu combo, used for the COMBO_MIN_GAP_MS gap.
    private var lastComboAt = 0L
    // Time of the last D-pad key; uiMotion uses it to ignore hat axes that repeat the same press.
    private var lastUiKeyAt = 0L
    // The direction setNav holds; navRepeat keeps moving while either value is nonzero.
    private var navDx = 0
    private var navDy = 0
    // Keys whose down was taken by routeUiKey. Their up is swallowed too, so nothing else sees a
    // lone key-up.
    private val consumedUiKeys = HashSet<Int>()
    // Reposts itself every NAV_REPEAT_INTERVAL_MS until setNav zeroes the direction or removes it.
    private val navRepeat = object : Runnable {
        override fun run() {
            if (navDx == 0 && navDy == 0) return
            uiMove(navDx, navDy)
            vmUiHandler.postDelayed(this, NAV_REPEAT_INTERVAL_MS)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // instance, appContext and prefs are set first because the loads below read prefs.
        instance = this
        appContext = applicationContext
        prefs = getSharedPreferences("selritix", MODE_PRIVATE)
        I18n.load(this)
        LibraryTitles.load()
        LibraryRecentShelf.load()
        LibraryMusic.load()
        ThemePreferences.load()
        LibraryChromePreferences.load()
        LauncherOrientationPreferences.load()
        BootLogoPreferences.load()
        ToolbarPositionPreferences.load()
        LibraryBackgroundColorPreferences.load()
        TouchControls.load()
        ControllerSkinStore.load(this)
        Ps1GameSettings.init(this)
        setupComplete.value = prefs.getBoolean(KEY_SETUP, false)
        bios.value = prefs.getString(KEY_BIOS, null)
        // A missing or malformed JSON value gives an empty folder list.
        romsDirs.value = runCatching {
            JSONArray(prefs.getString(KEY_ROMS, "[]")).let { a -> List(a.length()) { a.getString(it) } }
        }.getOrDefault(emptyList())
        // Each content: folder is checked now, so a lost grant raises setupRecoveryNeeded at
        // start.
        romsDirs.value.filter { it.startsWith("content:") }.forEach { resolveSession(Ps1SafAccess.Session(Uri.parse(it))) }
        // Checked only when no game is up, so recreating the activity mid-game keeps its state.
        if (eState.value == EmuState.STOPPED) {
            // reqGlEsVersion holds the major version in its upper 16 bits, so 0x30000 is GLES 3.0.
            // A failed lookup gives 0, which is not flagged. goldfish and ranchu are the Android
            // emulator's hardware names.
            val gles = runCatching { (getSystemService(ACTIVITY_SERVICE) as ActivityManager).deviceConfigurationInfo.reqGlEsVersion }.getOrDefault(0)
            if (Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu") eState.value = EmuState.EMULATOR_UNSUPPORTED
            else if (gles in 1 until 0x30000) eState.value = EmuState.RENDER_UNSUPPORTED
        }
        enableEdgeToEdge(navigationBarStyle = SystemBarStyle.auto(LIGHT_NAVIGATION_BAR_SCRIM, DARK_NAVIGATION_BAR_SCRIM))
        // A new surface for every activity, so an old view is never reused.
        surface.value = EmuSurfaceView(this)
        setContent {
            Armsx2Theme {
                Box(Modifier.fillMaxSize()) {
                    renderMainContent()
                    // Read here, so the tree recomposes whenever eState changes.
                    val state = eState.value
                    val gameUp = state == EmuState.RUNNING || state == EmuState.PAUSED
                    if (gameUp) {
                        TouchControlsOverlay()
                        if (WindowImpl.overlayVisible.value) EmulationMenuScreen()
                    }
                    GameOsd.message.value?.let {
                        Text(it, Modifier.align(Alignment.TopCenter).padding(16.dp).background(Color(0xCC000000), RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White)
                    }
                    ConfirmOverlay()
                    // The app's logo over everything for a moment at start, unless turned off on the General page.
                    val bootLogo = remember { mutableStateOf(BootLogoPreferences.enabled.value) }
                    // Starts from the pref once per composition; the effect below hides it after
                    // BOOT_LOGO_MS.
                    if (bootLogo.value) Surface(Modifier.fillMaxSize()) { Box(contentAlignment = Alignment.Center) { ArmsLogo() } }
                    LaunchedEffect(Unit) {
                        delay(BOOT_LOGO_MS)
                        bootLogo.value = false
                    }
                    // Reruns on every change of state.
                    LaunchedEffect(state) {
                        updatePlayTime()
                        updateSurfaceGameActive()
                        releaseSoftKeyboardWhenStopped()
                        retryLibraryMusic()
                    }
                    LaunchedEffect(state, currentGame.value) { snapshotAchievementsWhileRunning() }
                    // The menu counts as up only while the activity is in the foreground.
                    val menuUp = gameUp && WindowImpl.overlayVisible.value && inForeground.value
                    // Keyed on menuUp: closing the menu within UI_OVERLAY_RELEASE_MS cancels the
                    // pending reset, and pause music follows each change.
                    LaunchedEffect(menuUp) {
                        // Game inputs held when the menu opens are let go once the game has seen them.
                        if (menuUp) {
                            delay(UI_OVERLAY_RELEASE_MS)
                            PadRouter.reset()
                        }
                        playPauseMusic(menuUp)
                    }
                }
            }
        }
        // Core init, the recovery toast and device listening start only after the tree is set.
        kickoffEmucoreInitIfSetupComplete()
        showSetupRecoveryToast()
        // Listener callbacks arrive on the main looper through vmUiHandler.
        runCatching { (getSystemService(INPUT_SERVICE) as? InputManager)?.registerInputDeviceListener(this, vmUiHandler) }
        // A path from the launching intent becomes pending and launches now, or later once the
        // core is ready.
        takeIntentPath(intent)
        launchPendingExternalGame()
        // Tied to lifecycleScope, so the autosave loop stops when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Default) { runAutosaveInterval() }
        DiscordPresence.startPresenceWatch()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newer intent.
        setIntent(intent)
        takeIntentPath(intent)
        launchPendingExternalGame()
    }

    override fun onResume() {
        super.onResume()
        inForeground.value = true
        applyEmulationOrientation()
        // Library music is retried only while no game is up.
        if (eState.value == EmuState.STOPPED) lifecycleScope.launch { retryLibraryMusic() }
    }

    /** Leaving the app pauses a running game behind the in-game menu. */
    override fun onPause() {
        inForeground.value = false
        // Held hotkeys are reported through ControllerHoldReleaser, so none stays held while the
        // app is away.
        ControllerHoldTracker.releaseAll(ControllerHoldReleaser(this))
        if (eState.value == EmuState.RUNNING) InGameOverlay.open()
        LibraryMusic.pause()
        PauseMusic.stop()
        super.onPause()
    }

    override fun onDestroy() {
        runCatching { (getSystemService(INPUT_SERVICE) as? InputManager)?.unregisterInputDeviceListener(this) }
        // Removes any pending nav repeat from the shared main-looper handler, where it would
        // otherwise keep running.
        vmUiHandler.removeCallbacks(navRepeat)
        // A newer activity that has already set instance is left alone.
        if (instance === this) instance = null
        super.onDestroy()
    }

    private fun takeIntentPath(i: Intent?) {
        // The gamePath extra wins over the data Uri. A file Uri gives its path, and any other Uri
        // its string. With no path, any pending one stays as it is.
        val path = i?.getStringExtra(EXTRA_GAME_PATH)
            ?: i?.data?.let { if (it.scheme == "file") it.path else it.toString() }
            ?: return
        pendingExternalPath = path
        exitOnGameEnd = i?.getBooleanExtra(EXTRA_EXIT_ON_END, false) == true
    }

    /** Starts the core once, on a background thread, then launches a game an intent asked for. */
    fun kickoffEmucoreInit() {
        // The flag lives in the companion, so init runs once even across activities.
        if (emucoreInitStarted) return
        emucoreInitStarted = true
        thread(isDaemon = true, name = "selritix-init") {
            runCatching { runEmucoreInitBody() }.onFailure { Log.e(TAG, "core init failed", it) }
            // Posted even when init fails, because the launch checks nativeReady itself.
            vmUiHandler.post { launchPendingExternalGameIfReady() }
        }
    }

    fun loadState(slot: Int) {
        lifecycleScope.launch { loadStateSlot(slot) }
    }

    fun applyEmulationOrientation() {
        runOnUiThread {
            // mode is coerced to 0..3, so a stray pref value cannot index past the table.
            requestedOrientation = if (emulationOwnsOrientation) ActivityInfo.SCREEN_ORIENTATION_FULL_USER
            else LAUNCHER_ORIENTATIONS[LauncherOrientationPreferences.mode.value.coerceIn(0, 3)]
        }
    }

    /** Lets go of every controller input: held hotkeys (dropped, not carried out), menu navigation and pad presses. */
    fun resetPadState() {
        ControllerHoldTracker.releaseAll { }
        // setNav touches the handler and the UI controllers, so it is posted to the main looper.
        vmUiHandler.post { setNav(0, 0) }
        PadRouter.reset()
    }

    /** A held hotkey was let go: the menu combo opens the menu, fast forward ends. */
    fun releaseControllerHold(action: ControllerHoldTracker.Action) {
        when (action) {
            // Opens the menu only when it is not already showing.
            ControllerHoldTracker.Action.MENU -> if (!WindowImpl.overlayVisible.value) InGameOverlay.open()
            ControllerHoldTracker.Action.FAST_FORWARD -> setFastForward(false)
        }
    }

    override fun onInputDeviceAdded(deviceId: Int) = Unit

    override fun onInputDeviceChanged(deviceId: Int) = Unit

    override fun onInputDeviceRemoved(deviceId: Int) {
        // Any device's removal releases every hold and every pad and axis press, not just those of
        // the removed device.
        ControllerHoldTracker.releaseAll(InputDeviceRemovedHoldRelease(this))
        PadRouter.releaseSource(PAD)
        PadRouter.releaseSource(AXIS)
        // Callbacks come on the main looper, so setNav runs directly here.
        setNav(0, 0)
    }

    // The game gets input only while it runs, is not covered by the frontend, and no confirm is
    // pending.
    private fun gameHasInput() = eState.value == EmuState.RUNNING && !WindowImpl.frontendCovers &&
        GlobalConfirm.pending.value == null

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val code = event.keyCode
        val down = event.action == KeyEvent.ACTION_DOWN
        // ACTION_MULTIPLE is passed on untouched.
        if (event.action == KeyEvent.ACTION_MULTIPLE) return super.dispatchKeyEvent(event)
        // The Controllers page is waiting for a key to bind.
        ControllerMappings.captureNext?.let { capture ->
            if (down && code != KeyEvent.KEYCODE_BACK) {
                // Only key-downs other than Back are captured, so Back can still leave the page;
                // the key's up falls through to the routing below.
                capture(code)
                return true
            }
        }
        // The key holding a hotkey ends it on its up and is consumed. This is checked before
        // routing, so the hotkey ends even if the menu opened meanwhile.
        if (!down && ControllerHoldTracker.release(code, DispatchKeyEventHoldRelease(this))) return true
        if (gameHasInput()) {
            if (code == KeyEvent.KEYCODE_BACK) {
                // Back opens the menu on its up, and its down is swallowed too.
                if (!down) InGameOverlay.open()
                return true
            }
            // Unbound keys go on to the system.
            val action = ControllerMappings.actionFor(code) ?: return super.dispatchKeyEvent(event)
            // Auto-repeats are consumed without acting, so a held key fires only once.
            if (event.repeatCount > 0) return true
            if (action.isHotkey) {
                // Hotkeys act on the down; when a hotkey was held, its up is caught by the release
                // check above.
                if (down) onHotkey(action, code)
            } else {
                // Pad actions pass both down and up, so PadRouter tracks the whole press.
                PadRouter.send(PAD, action.code, down)
                if (down) checkMenuCombo(action, code)
            }
            return true
        }
        val pad = KeyEvent.isGamepadButton(code) || code == KeyEvent.KEYCODE_BACK ||
            event.isFromSource(InputDevice.SOURCE_GAMEPAD) || event.isFromSource(InputDevice.SOURCE_JOYSTICK)
        if (!pad) return super.dispatchKeyEvent(event)
        // Stamped for uiMotion, which ignores hat axes for a short time after a D-pad key.
        if (code in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT) lastUiKeyAt = SystemClock.uptimeMillis()
        // An up whose down was consumed is swallowed; other ups go on.
        if (!down) return consumedUiKeys.remove(code) || super.dispatchKeyEvent(event)
        // A down that was taken is remembered, so its up is swallowed too.
        if (routeUiKey(code)) {
            consumedUiKeys += code
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * A pad press (or Back) while the frontend is up: a confirm dialog, the in-game menu, settings or
     * the library; what none of them takes goes on to the activity and Compose.
     */
    private fun routeUiKey(code: Int): Boolean {
        // A pending confirm takes every key: A confirms, B or Back dismisses, and other keys do
        // nothing.
        if (GlobalConfirm.pending.value != null) {
            when (code) {
                KeyEvent.KEYCODE_BUTTON_A -> GlobalConfirm.confirm()
                KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BACK -> GlobalConfirm.dismiss()
            }
            return true
        }
        // Targets are tried in order: the in-game menu, then settings with items, then the
        // library.
        return when (code) {
            KeyEvent.KEYCODE_DPAD_UP -> uiMove(0, -1)
            KeyEvent.KEYCODE_DPAD_DOWN -> uiMove(0, 1)
            KeyEvent.KEYCODE_DPAD_LEFT -> uiMove(-1, 0)
            KeyEvent.KEYCODE_DPAD_RIGHT -> uiMove(1, 0)
            KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_DPAD_CENTER -> when {
                WindowImpl.overlayVisible.value -> EmulationMenuInputController.confirm()
                SettingsControllerNav.hasItems() -> SettingsControllerNav.confirm()
                else -> HomeInputController.confirm()
            }
            // With the drawer open, Back skips the settings page's onBack and goes to the library
            // controller.
            KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BACK -> if (WindowImpl.overlayVisible.value) EmulationMenuInputController.back()
                else SettingsControllerNav.onBack?.takeIf { !UiNavigator.drawerOpen.value }?.let { it(); true } ?: HomeInputController.back()
            KeyEvent.KEYCODE_BUTTON_L1 -> uiTab(-1)
            KeyEvent.KEYCODE_BUTTON_R1 -> uiTab(1)
            // Matched after the branches above, so an OPEN_MENU key bound to a D-pad, A, Center,
            // B, Back, L1 or R1 key never gets here. It closes the menu, or else opens the library
            // menu.
            KeyEvent.KEYCODE_BUTTON_START, ControllerMappings.keycodeFor(Action.OPEN_MENU) ->
                if (WindowImpl.overlayVisible.value) InGameOverlay.close().let { true } else HomeInputController.menu()
            else -> false
        }
    }

    private fun uiMove(dx: Int, dy: Int): Boolean = when {
        // A pending confirm swallows moves.
        GlobalConfirm.pending.value != null -> true
        WindowImpl.overlayVisible.value -> EmulationMenuInputController.move(dx, dy)
        // A horizontal move first tries to adjust the focused setting; focus moves only when that
        // declines.
        SettingsControllerNav.hasItems() -> (dx != 0 && SettingsControllerNav.adjust(dx)) || SettingsControllerNav.moveSpatial(dx, dy)
        else -> HomeInputController.move(dx, dy)
    }

    // Settings take tabs only when they set onTab; otherwise the library does.
    private fun uiTab(delta: Int): Boolean =
        if (WindowImpl.overlayVisible.value) EmulationMenuInputController.tab(delta)
        else SettingsControllerNav.onTab?.let { it(delta); true } ?: HomeInputController.tab(delta)

    /** Stick or hat navigation: one move at once, then repeats while held. */
    private fun setNav(dx: Int, dy: Int) {
        // The same direction again does nothing, so steady stick events don't restart the repeat
        // timer.
        if (dx == navDx && dy == navDy) return
        navDx = dx
        navDy = dy
        vmUiHandler.removeCallbacks(navRepeat)
        if (dx == 0 && dy == 0) return
        // One move happens at once; repeats start after NAV_REPEAT_INITIAL_MS and then come every
        // NAV_REPEAT_INTERVAL_MS.
        uiMove(dx, dy)
        vmUiHandler.postDelayed(navRepeat, NAV_REPEAT_INITIAL_MS)
    }

    private fun onHotkey(action: Action, code: Int) {
        when (action) {
            // Only held here; the menu waits until the key's release is reported.
            Action.OPEN_MENU -> ControllerHoldTracker.hold(code, ControllerHoldTracker.Action.MENU)
            Action.FAST_FORWARD -> {
                // On at once, and off when this key's release is reported.
                setFastForward(true)
                ControllerHoldTracker.hold(code, ControllerHoldTracker.Action.FAST_FORWARD)
            }
            // Save and load act on the down, and only once, because repeats were dropped earlier.
            Action.SAVE_STATE -> saveQuickState()
            Action.LOAD_STATE -> loadState(QUICK_SLOT)
            Action.GYRO_RECENTER -> gyroRecenterHook?.invoke()
            else -> Unit
        }
    }

    /** Select and Start pressed together open the menu once the second one is let go. */
    private fun checkMenuCombo(action: Action, code: Int) {
        // Only Start and Select take part in the combo.
        val other = when (action) {
            Action.START -> Action.SELECT
            Action.SELECT -> Action.START
            else -> return
        }
        val now = SystemClock.uptimeMillis()
        // The partner must be held by any PadRouter source, and combos closer together than
        // COMBO_MIN_GAP_MS are ignored. Example: Select down, then Start down, holds MENU on
        // Start's key, and letting go of Start reports it. Both buttons still reach the core as
        // presses.
        if (!PadRouter.isHeld(other.code) || now - lastComboAt < COMBO_MIN_GAP_MS) return
        lastComboAt = now
        ControllerHoldTracker.hold(code, ControllerHoldTracker.Action.MENU)
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent): Boolean {
        // Only joystick moves are handled here, and every such event is consumed.
        if (!ev.isFromSource(InputDevice.SOURCE_JOYSTICK) || ev.action != MotionEvent.ACTION_MOVE) {
            return super.dispatchGenericMotionEvent(ev)
        }
        if (gameHasInput()) padMotion(ev) else uiMotion(ev)
        return true
    }

    private fun padMotion(ev: MotionEvent) {
        // Stops any UI nav repeat left over from the frontend.
        setNav(0, 0)
        stick(true, ev.getAxisValue(MotionEvent.AXIS_X), ev.getAxisValue(MotionEvent.AXIS_Y))
        // Z and RZ are read as the right stick.
        stick(false, ev.getAxisValue(MotionEvent.AXIS_Z), ev.getAxisValue(MotionEvent.AXIS_RZ))
        // Pads report a trigger as LTRIGGER or BRAKE (RTRIGGER or GAS); the larger value counts.
        trigger(Action.L2, max(ev.getAxisValue(MotionEvent.AXIS_LTRIGGER), ev.getAxisValue(MotionEvent.AXIS_BRAKE)))
        trigger(Action.R2, max(ev.getAxisValue(MotionEvent.AXIS_RTRIGGER), ev.getAxisValue(MotionEvent.AXIS_GAS)))
        val hx = ev.getAxisValue(MotionEvent.AXIS_HAT_X)
        val hy = ev.getAxisValue(MotionEvent.AXIS_HAT_Y)
        // Hat presses go under AXIS, separate from D-pad keys under PAD, so the core sees a
        // release only after both sources let go.
        PadRouter.send(AXIS, Action.DPAD_LEFT.code, hx <= -UI_HAT_DEAD)
        PadRouter.send(AXIS, Action.DPAD_RIGHT.code, hx >= UI_HAT_DEAD)
        PadRouter.send(AXIS, Action.DPAD_UP.code, hy <= -UI_HAT_DEAD)
        PadRouter.send(AXIS, Action.DPAD_DOWN.code, hy >= UI_HAT_DEAD)
    }

    /** A stick after swap/invert, a radial dead zone and a gate that drops a small cross axis. */
    private fun stick(isLeft: Boolean, rawX: Float, rawY: Float) {
        // Swap comes first, then invert, so inversion acts on the axes as swapped.
        var x = if (ControllerMappings.stickSwapXY(isLeft)) rawY else rawX
        var y = if (ControllerMappings.stickSwapXY(isLeft)) rawX else rawY
        if (ControllerMappings.stickInvertX(isLeft)) x = -x
        if (ControllerMappings.stickInvertY(isLeft)) y = -y
        val mag = hypot(x, y)
        // A radial dead zone: magnitude m maps to (m - STICK_DEAD) / (1 - STICK_DEAD), capped at
        // 1, and the direction is kept. Example: m = 1 stays 1, and an m midway between STICK_DEAD
        // and 1 becomes 0.5.
        val scale = if (mag < STICK_DEAD) 0f else ((mag - STICK_DEAD) / (1f - STICK_DEAD)).coerceAtMost(1f) / mag
        x *= scale
        y *= scale
        // The gate works on the scaled values, dropping small sideways drift while the stick is
        // pushed mostly along one axis.
        if (abs(x) < STICK_CROSS_GATE) x = 0f
        if (abs(y) < STICK_CROSS_GATE) y = 0f
        // Directions below STICK_DIGITAL_THRESHOLD are sent as released.
        PadRouter.stick(AXIS, isLeft, x, y, STICK_DIGITAL_THRESHOLD)
    }

    private fun trigger(action: Action, v: Float) {
        // There is no rescale above the dead zone: v = 0.5 sends 127, pressed.
        val a = if (v < TRIGGER_DEAD) 0f else v.coerceAtMost(1f)
        PadRouter.send(AXIS, action.code, a > 0f, (a * 255).toInt())
    }

    /** Left stick or hat moves through the frontend; the right stick scrolls. */
    private fun uiMotion(ev: MotionEvent) {
        val x = ev.getAxisValue(MotionEvent.AXIS_X)
        val y = ev.getAxisValue(MotionEvent.AXIS_Y)
        val hx = ev.getAxisValue(MotionEvent.AXIS_HAT_X)
        val hy = ev.getAxisValue(MotionEvent.AXIS_HAT_Y)
        val mag = hypot(x, y)
        var dx = 0
        var dy = 0
        // The first match wins: a recent D-pad key, then the hat, then a dominant stick axis, then
        // hysteresis. If none matches, both stay zero and navigation stops.
        when {
            // A pad that reports its hat both as keys and as axes moves once, by the keys.
            SystemClock.uptimeMillis() - lastUiKeyAt < UI_KEY_AXIS_SUPPRESS_MS -> Unit
            abs(hx) >= UI_HAT_DEAD || abs(hy) >= UI_HAT_DEAD -> {
                if (abs(hx) >= UI_HAT_DEAD) dx = sign(hx).toInt()
                if (abs(hy) >= UI_HAT_DEAD) dy = sign(hy).toInt()
            }
            // One axis must exceed the other by UI_NAV_DOMINANCE times, and x is checked first.
            mag >= UI_NAV_DEAD && abs(x) >= abs(y) * UI_NAV_DOMINANCE -> dx = sign(x).toInt()
            mag >= UI_NAV_DEAD && abs(y) >= abs(x) * UI_NAV_DOMINANCE -> dy = sign(y).toInt()
            // Diagonal, or easing back towards the centre: the held direction stays.
            mag > UI_NAV_RELEASE_DEAD -> {
                // Between UI_NAV_RELEASE_DEAD and a clear direction the held direction is kept, so
                // a slight easing back doesn't stop the repeat.
                dx = navDx
                dy = navDy
            }
        }
        setNav(dx, dy)
        // The right stick's RZ scrolls, and it is zeroed below UI_NAV_DEAD.
        val rz = ev.getAxisValue(MotionEvent.AXIS_RZ).let { if (abs(it) < UI_NAV_DEAD) 0f else it }
        // The in-game menu also scrolls through SettingsControllerNav.
        if (WindowImpl.overlayVisible.value || SettingsControllerNav.hasItems()) SettingsControllerNav.setScrollVelocity(rz)
        else HomeInputController.scrollVelocity.floatValue = rz
    }
}
