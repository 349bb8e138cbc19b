/*
 * Plays looping background music through a single MediaPlayer, only while enabled and only while
 * MainActivityRuntime.eState is EmuState.STOPPED. The source is a user-chosen track copied into
 * app storage, or the bundled R.raw.library_music resource when there is none. The enabled flag,
 * volume and custom name are Compose state saved to preferences, so load should run before start.
 * start asks for audio focus before it creates a player, and later calls only resume it; stop
 * releases the player and gives focus back. The focus listener pauses and resumes the same player,
 * or releases it on permanent loss.
 */
package com.selritix

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.selritix.runtime.MainActivityRuntime
import unnamed.loadBoolean
import unnamed.saveBoolean
import java.io.File

object LibraryMusic {
    private const val EnabledKey = "ui.libraryMusic"
    private const val VolumeKey = "ui.libraryMusic.volume"
    private const val CustomNameKey = "ui.libraryMusic.customName"
    private const val DefaultVolumePercent = 15
    private const val TAG = "LibraryMusic"

    val enabled: MutableState<Boolean> = mutableStateOf(true)
    val volumePercent: MutableState<Int> = mutableStateOf(DefaultVolumePercent)
    val customName: MutableState<String?> = mutableStateOf(null)

    /**
     * Non-null only after a successful prepare and start; it is cleared by stop, by permanent
     * focus loss, and never set when start fails.
     */
    private var player: MediaPlayer? = null
    /**
     * Set only when a transient loss paused a live player, so a focus gain after an ordinary pause
     * does not restart the music.
     */
    private var pausedForFocus = false
    /**
     * Kept so abandonFocus gives back the exact request that was made.
     */
    private var focusRequest: AudioFocusRequest? = null

    private val focusListener = AudioManager.OnAudioFocusChangeListener { onAudioFocusChange(it) }

    // Transient loss pauses and remembers it so regaining focus resumes; permanent loss releases the player.
    private fun onAudioFocusChange(change: Int) {
        when (change) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                if (player != null && enabled.value) {
                    pausedForFocus = true
                    pause()
                }
            }

            AudioManager.AUDIOFOCUS_LOSS -> {
                pausedForFocus = false
                player?.let {
                    runCatching { if (it.isPlaying) it.stop() }
                    runCatching { it.release() }
                }
                player = null
            }

            AudioManager.AUDIOFOCUS_GAIN -> {
                if (pausedForFocus) {
                    pausedForFocus = false
                    resume()
                }
            }
        }
    }

    /**
     * Each call builds a new request and overwrites focusRequest; only an immediate GRANTED result
     * counts as success.
     */
    private fun requestFocus(am: AudioManager): Boolean {
        val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            .setOnAudioFocusChangeListener(focusListener)
            .build()
        focusRequest = req
        return am.requestAudioFocus(req) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    private fun abandonFocus(am: AudioManager) {
        focusRequest?.let { runCatching { am.abandonAudioFocusRequest(it) } }
        focusRequest = null
    }

    /**
     * A null custom name means no custom track is in use.
     */
    fun load() {
        loadBoolean(MainActivityRuntime, EnabledKey, true, enabled)
        volumePercent.value = MainActivityRuntime.prefs.getInt(VolumeKey, DefaultVolumePercent)
        customName.value = MainActivityRuntime.prefs.getString(CustomNameKey, null)
    }

    /**
     * For example, 15 gives 0.15, and a stored 150 is clamped to 1.0.
     */
    private fun gain(): Float = volumePercent.value.coerceIn(0, 100) / 100f

    /**
     * Turning the music on still depends on start's STOPPED check; turning it off releases the
     * player and focus.
     */
    fun set(context: Context, value: Boolean) {
        enabled.value = value
        saveBoolean(MainActivityRuntime, EnabledKey, value)
        if (value) start(context) else stop(context)
    }

    /**
     * For example, -20 is stored as 0. A live player changes volume at once; with no player,
     * gain() applies it at the next start.
     */
    fun setVolume(percent: Int) {
        val v = percent.coerceIn(0, 100)
        volumePercent.value = v
        MainActivityRuntime.prefs.edit().putInt(VolumeKey, v).apply()
        runCatching { player?.setVolume(v / 100f, v / 100f) }
    }

    /**
     * There is a single fixed slot, so a new track replaces the old one; the directory is created
     * on every call.
     */
    private fun customFile(context: Context): File {
        val dir = File(context.filesDir, "librarymusic")
        dir.mkdirs()
        return File(dir, "track")
    }

    fun setCustomTrack(context: Context, uri: android.net.Uri, displayName: String): Boolean {
        // Copied beside the saved track and moved over it only when whole, so a failed copy keeps it.
        val part = File(customFile(context).path + ".part")
        // True only when the resolver opened a stream and the copy finished; a null stream or any
        // exception gives false.
        val ok = runCatching {
            context.contentResolver.openInputStream(uri)?.use { input ->
                part.outputStream().use { out -> input.copyTo(out) }
            } != null
        }.getOrDefault(false)
        // A failed or empty copy is deleted and the saved track and name are left unchanged.
        if (!ok || part.length() == 0L || !part.renameTo(customFile(context))) {
            part.delete()
            return false
        }
        customName.value = displayName
        MainActivityRuntime.prefs.edit().putString(CustomNameKey, displayName).apply()
        restart(context)
        return true
    }

    /**
     * With the file and the name gone, start falls back to the bundled resource.
     */
    fun clearCustomTrack(context: Context) {
        customFile(context).delete()
        customName.value = null
        MainActivityRuntime.prefs.edit().remove(CustomNameKey).apply()
        restart(context)
    }

    /**
     * force skips only the other-app check; start still needs enabled and STOPPED.
     */
    private fun restart(context: Context) {
        stop(context)
        start(context, force = true)
    }

    fun start(context: Context, force: Boolean = false) {
        if (!enabled.value || MainActivityRuntime.eState.value != EmuState.STOPPED) return
        // An existing player is resumed instead of a second one being created.
        if (player != null) {
            resume()
            return
        }
        val am = audioManager(context)
        // Without force, start does not play over audio that is already active.
        if (!force && am != null && am.isMusicActive) {
            Log.i(TAG, "another app is playing audio; not starting library music")
            return
        }
        // With no AudioManager, music plays without focus; if focus is refused, nothing is
        // created.
        if (!(am == null || requestFocus(am))) {
            return
        }
        // Held outside the block so the failure path can release a player that was created before
        // player was assigned.
        var created: MediaPlayer? = null
        runCatching {
            val mp = MediaPlayer().also { created = it }
            mp.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            val custom = customFile(context)
            // The custom file is used only when a name is saved and the file is non-empty.
            if (customName.value != null && custom.length() > 0L) {
                mp.setDataSource(custom.absolutePath)
            } else {
                mp.setDataSource(
                    context,
                    Uri.parse("android.resource://" + context.packageName + "/" + R.raw.library_music),
                )
            }
            mp.isLooping = true
            mp.setVolume(gain(), gain())
            // prepare is synchronous, so looping and volume are set before playback begins.
            mp.prepare()
            mp.start()
            player = mp
        }.onFailure {
            Log.w(TAG, "start failed", it)
            // The player that failed is released and the focus granted for it given back.
            runCatching { created?.release() }
            am?.let { abandonFocus(it) }
        }
    }

    /**
     * Returns false when there is no player or the query throws.
     */
    fun isPlaying(): Boolean = runCatching { player?.isPlaying == true }.getOrDefault(false)

    fun pause() {
        runCatching {
            player?.let { if (it.isPlaying) it.pause() }
        }
    }

    fun resume() {
        // Uses the same gate as start; without a player it does nothing.
        if (!enabled.value || MainActivityRuntime.eState.value != EmuState.STOPPED) return
        runCatching {
            player?.let { if (!it.isPlaying) it.start() }
        }
    }

    fun stop(context: Context) {
        // Cleared so a later focus gain cannot resume after an explicit stop; calling this with no
        // player only gives back focus.
        pausedForFocus = false
        player?.let {
            runCatching { if (it.isPlaying) it.stop() }
            runCatching { it.release() }
        }
        player = null
        audioManager(context)?.let { abandonFocus(it) }
    }

    /**
     * Returns null when the service is missing or is not an AudioManager.
     */
    private fun audioManager(context: Context): AudioManager? =
        context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
}
