/*
 * Accumulates play time per game key in prefs, with one session open at a time. startSession
 * closes any earlier session, and endSession adds the elapsed seconds to the stored total and
 * stamps the last-played time. Bumping version lets readers notice new totals.
 */
package com.selritix

import android.os.SystemClock
import androidx.compose.runtime.mutableIntStateOf
import com.selritix.runtime.MainActivityRuntime

/** Play time per serial in prefs: seconds played and when the game was last played. */
object PlayTime {
    private const val SECONDS = "playtime.seconds."
    private const val LAST = "playtime.last."

    /** Bumped whenever a session ends, so readers can recompose. */
    val version = mutableIntStateOf(0)

    private var serial: String? = null
    private var startedAt = 0L

    fun startSession(serial: String?) {
        // Starting the serial that is already running keeps the current session and its start
        // time.
        if (serial != null && serial == this.serial) return
        endSession()
        if (serial.isNullOrBlank()) return
        this.serial = serial
        // Durations use the monotonic clock, so wall-clock changes do not skew them; the
        // last-played stamp uses wall-clock time.
        startedAt = SystemClock.elapsedRealtime()
        MainActivityRuntime.prefs.edit().putLong(LAST + serial, System.currentTimeMillis()).apply()
    }

    fun endSession() {
        val s = serial ?: return
        serial = null
        // For example, 3725 s stored plus a 95000 ms session gives 3820, because partial seconds
        // are dropped.
        MainActivityRuntime.prefs.edit()
            .putLong(SECONDS + s, secondsFor(s) + (SystemClock.elapsedRealtime() - startedAt) / 1000)
            .putLong(LAST + s, System.currentTimeMillis())
            .apply()
        version.intValue++
    }

    /** Stored seconds, without a session still running. */
    fun secondsFor(serial: String?): Long =
        serial?.let { MainActivityRuntime.prefs.getLong(SECONDS + it, 0L) } ?: 0L

    /** The serial played last, or null when none was. */
    fun lastSerial(): String? =
        MainActivityRuntime.prefs.all.filterKeys { it.startsWith(LAST) }.maxByOrNull { it.value as Long }?.key?.removePrefix(LAST)

    /** Wall-clock millis of the last play, 0 when never played. */
    fun lastPlayed(serial: String?): Long =
        serial?.let { MainActivityRuntime.prefs.getLong(LAST + it, 0L) } ?: 0L
}
