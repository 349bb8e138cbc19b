/*
 * Keeps one AchievementsUiState in Compose state and replaces it with copies. Login, refresh and
 * server reset go through work(), which runs the service call on the IO dispatcher, folds the
 * result into the state and then runs a follow-up; login and server reset both refresh afterwards.
 * The user and token live in the runtime prefs, so logout and reset clear them there as well as in
 * the state.
 */
package com.selritix.ui.achievements

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.AchievementsProgress
import com.selritix.PlayTime
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import signin.AchievementsService

/** The achievements account and the list of the current game (else the game played last), read from the achievements service. */
class AchievementsViewModel : ViewModel() {
    /**
     * A getter, so every access reads the runtime's current prefs.
     */
    private val prefs get() = MainActivityRuntime.prefs
    /**
     * The saved user and toast filter are restored at construction; the lists stay empty until
     * refresh().
     */
    val state = mutableStateOf(
        AchievementsUiState(user = prefs.getString(AchievementsProgress.USER, null), toastFilter = AchievementsProgress.toastFilter())
    )

    /** Reads the current game's list and records its unlocks. */
    fun refresh() {
        // Falls back to the last played serial when no game is loaded; a blank serial counts as
        // none.
        val serial = (MainActivityRuntime.currentGame.value?.serialNumber ?: PlayTime.lastSerial())?.takeIf { it.isNotBlank() }
        val token = AchievementsProgress.token()
        // Without a token or a serial, the lists are emptied with no service call, and the user is
        // kept.
        if (token == null || serial == null) {
            state.value = state.value.copy(serial = serial, subsets = emptyList(), achievements = emptyList(), unlocked = emptySet())
            return
        }
        work({
            AchievementsProgress.snapshot(serial)
            AchievementsService.achievements(token, serial) to AchievementsProgress.unlocked(serial)
        }) { (list, unlocked) ->
            val subsets = list.groupBy { it.subsetId }.map { (id, a) -> Subset(id, a.first().subsetTitle, a.size) }
            // The state is copied when the result arrives, so a filter changed meanwhile is kept.
            state.value.copy(serial = serial, subsets = subsets, achievements = list, unlocked = unlocked)
        }
    }

    /** Logs in with [password], or with [apiKey] when the password is blank. */
    fun login(user: String, password: String, apiKey: String) = work({ AchievementsService.login(user, password, apiKey) }, ::refresh) { session ->
        prefs.edit().putString(AchievementsProgress.USER, session.user).putString(AchievementsProgress.TOKEN, session.token).apply()
        state.value.copy(user = session.user)
    }

    fun logout() {
        prefs.edit().remove(AchievementsProgress.USER).remove(AchievementsProgress.TOKEN).apply()
        // Everything is reset to the defaults except the toast filter.
        state.value = AchievementsUiState(toastFilter = state.value.toastFilter)
    }

    /** Logs out, forgets every recorded game and returns the filters to All. */
    fun reset() {
        logout()
        AchievementsProgress.clear()
        setToastFilter(AchFilter.All)
    }

    /** Asks the service to drop this game's unlocks. */
    fun serverReset() {
        // Does nothing without a token or a loaded serial.
        val token = AchievementsProgress.token() ?: return
        val serial = state.value.serial ?: return
        // The state is left unchanged here; the refresh that follows reloads the list.
        work({ AchievementsService.resetProgress(token, serial) }, ::refresh) { state.value }
    }

    fun setFilter(f: AchFilter) {
        state.value = state.value.copy(filter = f)
    }

    fun setToastFilter(f: AchFilter) {
        prefs.edit().putString(AchievementsProgress.TOAST_FILTER, f.name).apply()
        state.value = state.value.copy(toastFilter = f)
    }

    fun clearError() {
        state.value = state.value.copy(error = null)
    }

    /**
     * Runs [io] off the main thread with the busy mark; [done] makes the next state from its result, then
     * [then] runs; a failure shows as the error.
     */
    private fun <T> work(io: () -> T, then: () -> Unit = {}, done: (T) -> AchievementsUiState) {
        // Set synchronously before launching, so the screen shows busy at once.
        state.value = state.value.copy(busy = true, error = null)
        viewModelScope.launch {
            // runCatching on the IO thread turns a thrown exception into a failed Result instead
            // of cancelling the coroutine.
            val r = withContext(Dispatchers.IO) { runCatching(io) }
            // Success maps through done and failure keeps the current state with the message, or
            // toString when there is none; busy clears either way.
            state.value = r.fold(done) { state.value.copy(error = it.message ?: it.toString()) }.copy(busy = false)
            // The follow-up runs only after a success, and after the new state is stored.
            if (r.isSuccess) then()
        }
    }
}
