/*
 * Holds one looping MediaPlayer for the pause menu, created on the first start and released by
 * stop, so the next start builds a new one.
 */
package com.selritix

import android.content.Context
import android.media.MediaPlayer

/** Looping R.raw.pause_music for the in-game menu; failures leave it silent. */
object PauseMusic {
    private var player: MediaPlayer? = null

    fun start(ctx: Context) {
        if (isPlaying()) return
        runCatching {
            // create may return null, in which case nothing plays and the next start tries again.
            val mp = player ?: MediaPlayer.create(ctx.applicationContext, R.raw.pause_music)?.also {
                it.isLooping = true
                player = it
            }
            mp?.start()
        }
    }

    fun isPlaying(): Boolean = runCatching { player?.isPlaying == true }.getOrDefault(false)

    fun stop() {
        player?.let {
            runCatching { if (it.isPlaying) it.stop() }
            runCatching { it.release() }
        }
        player = null
    }
}
