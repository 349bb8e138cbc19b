/*
 * Plays short menu sounds through one SoundPool that is built lazily. Each raw resource is loaded
 * the first time it is asked for, and its sound id is cached in ids. Loading is asynchronous, so a
 * sound that is not ready yet is remembered in pendingId and started by the load-complete
 * listener. ready holds the ids whose load succeeded.
 */
package com.selritix

import android.media.AudioAttributes
import android.media.SoundPool
import com.selritix.runtime.MainActivityRuntime

/** Short menu sounds from R.raw.sfx_*; a sound that fails to load or play is skipped. */
object MenuSfx {
    /** NAV alternates between its two sounds. */
    enum class Event(vararg val res: Int) {
        NAV(R.raw.sfx_nav_a, R.raw.sfx_nav_b),
        CURSOR(R.raw.sfx_cursor),
        SELECT(R.raw.sfx_select),
        BACK(R.raw.sfx_back),
        MENU(R.raw.sfx_menu),
        SUBMENU(R.raw.sfx_submenu),
        POPUP_OPEN(R.raw.sfx_popup_open),
        POPUP_CLOSE(R.raw.sfx_popup_close),
        TOGGLE_ON(R.raw.sfx_toggle_on),
        TOGGLE_OFF(R.raw.sfx_toggle_off),
        RESET(R.raw.sfx_reset),
        SLEEP(R.raw.sfx_sleep),
        WAKE(R.raw.sfx_wake),
    }

    private var pool: SoundPool? = null
    private val ids = HashMap<Int, Int>()
    private val ready = HashSet<Int>()
    private var pendingId = 0
    private var plays = 0L

    /** Counts plays, so it changes on every call of [play]. */
    fun playCount(): Long = plays

    fun play(event: Event) {
        plays++
        val res = event.res[(plays % event.res.size).toInt()]
        runCatching {
            val p = pool ?: SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build().also { sp ->
                    // A sound is played once its load completes when it was asked for before that.
                    sp.setOnLoadCompleteListener { s, id, status ->
                        if (status != 0) return@setOnLoadCompleteListener
                        ready += id
                        // Only the latest unready request is kept, so an earlier pending id
                        // replaced in pendingId is not played when its load finishes.
                        if (id == pendingId) s.play(id, 1f, 1f, 1, 0, 1f)
                    }
                    pool = sp
                }
            // getOrPut loads each resource once; later calls reuse the id even while its load is
            // still running.
            val id = ids.getOrPut(res) { p.load(MainActivityRuntime.appContext, res, 1) }
            if (id in ready) p.play(id, 1f, 1f, 1, 0, 1f) else pendingId = id
        }
    }
}
