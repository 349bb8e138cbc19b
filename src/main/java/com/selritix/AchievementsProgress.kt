/*
 * Tracks which achievements of each game the signed-in account has unlocked. The unlocked ids are
 * stored in prefs as a sorted, comma-separated list under ach.unlocked.<serial>. snapshot reads
 * the current set from the service, compares it with unlocked() from the last call, saves the new
 * set, and only then builds a toast. The stored list therefore matches the latest successful read
 * even when nothing new appeared. clear drops only those per-game lists and keeps the account
 * keys.
 */
package com.selritix

import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.GameOsd
import com.selritix.ui.achievements.AchFilter
import signin.AchievementsService

/** The achievements account (kept in prefs) and each game's unlocked achievements as last read from the service. */
object AchievementsProgress {
    const val USER = "ach.user"
    const val TOKEN = "ach.token"
    const val TOAST_FILTER = "ach.toastFilter"
    private const val UNLOCKED = "ach.unlocked."

    private val prefs get() = MainActivityRuntime.prefs

    fun token(): String? = prefs.getString(TOKEN, null)

    /**
     * A missing or unknown stored name makes the !! or valueOf throw, so the filter falls back to
     * All.
     */
    fun toastFilter(): AchFilter =
        runCatching { AchFilter.valueOf(prefs.getString(TOAST_FILTER, null)!!) }.getOrDefault(AchFilter.All)

    /**
     * Blocking. Records [serial]'s unlocks for the logged-in account; new ones are announced on screen,
     * as the toast filter allows: the unlocked titles and the count still locked.
     */
    fun snapshot(serial: String?) {
        val token = token() ?: return
        if (serial.isNullOrBlank()) return
        val now = runCatching { AchievementsService.unlocked(token, serial) }.getOrNull() ?: return
        // This set holds ids present now but absent from the saved list; on a game's first
        // snapshot the saved list is empty, so every unlocked id counts as new.
        val fresh = now - unlocked(serial)
        prefs.edit().putString(UNLOCKED + serial, now.sorted().joinToString(",")).apply()
        if (fresh.isEmpty()) return
        val all = runCatching { AchievementsService.achievements(token, serial) }.getOrDefault(emptyList())
        val filter = toastFilter()
        val parts = listOfNotNull(
            all.filter { it.id in fresh }.joinToString { it.title }.takeIf { filter.matches(true) && it.isNotEmpty() },
            I18n.get("ach.toast.left").replace("%d", all.count { it.id !in now }.toString()).takeIf { filter.matches(false) },
        )
        if (parts.isNotEmpty()) GameOsd.toast(I18n.get("ach.toast.unlocked").replace("%s", parts.joinToString(" · ")))
    }

    /**
     * An empty or missing entry splits into one blank piece that toIntOrNull drops, giving an
     * empty set; "3,7" gives {3, 7}.
     */
    fun unlocked(serial: String): Set<Int> =
        prefs.getString(UNLOCKED + serial, "").orEmpty().split(',').mapNotNull { it.toIntOrNull() }.toSet()

    /** Forgets every recorded game. */
    fun clear() {
        val edit = prefs.edit()
        prefs.all.keys.filter { it.startsWith(UNLOCKED) }.forEach { edit.remove(it) }
        edit.apply()
    }
}
