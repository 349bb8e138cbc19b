/*
 * Lists the files in the internal BIOS folder that BiosInfo can read, marking the runtime's
 * current global BIOS. Global choices go through MainActivityRuntime.setBios, and per-game choices
 * are prefs keyed "bios.game." plus the settings key. load() must run first to set the game key
 * that useForGame and useGlobal need, and delete() keeps both kinds of choice consistent with the
 * files.
 */
package com.selritix.ui.bios

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.BiosInfo
import com.selritix.GameInfo
import com.selritix.i18n.I18n
import com.selritix.runtime.MainActivityRuntime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The BIOS files of the internal BIOS folder; one is the global BIOS, a game may keep its own. */
class BiosManagerViewModel(application: Application) : AndroidViewModel(application) {
    val state = mutableStateOf(BiosManagerUiState())

    fun load(game: GameInfo?) {
        val key = game?.settingsKey
        // The game key and its BIOS are set synchronously, and the file list fills in once the IO
        // work ends.
        state.value = state.value.copy(busy = true, error = null, gameKey = key, perGameBios = gameBios(key))
        viewModelScope.launch {
            val items = withContext(Dispatchers.IO) {
                runCatching {
                    // Only regular, non-dot files are kept, sorted case-insensitively; a null from
                    // listFiles becomes an empty list, and files BiosInfo.read returns null for
                    // are dropped.
                    MainActivityRuntime.internalBiosDir(getApplication()).listFiles { f -> f.isFile && !f.name.startsWith(".") }
                        .orEmpty().sortedBy { it.name.lowercase() }
                        .mapNotNull { f -> BiosInfo.read(f)?.let { InstalledBios(f, it, f.absolutePath == MainActivityRuntime.bios.value) } }
                }
            }
            // On failure the list is empty and the exception's message is shown.
            state.value = state.value.copy(busy = false, items = items.getOrDefault(emptyList()), error = items.exceptionOrNull()?.message)
        }
    }

    /** Makes [bios] the global BIOS: the runtime's choice, kept in prefs and pushed to the core's BIOS setting. */
    fun select(bios: InstalledBios) {
        MainActivityRuntime.setBios(bios.file.absolutePath)
        // Only the item whose file equals the chosen one is marked, so exactly one stays selected.
        state.value = state.value.copy(items = state.value.items.map { it.copy(selected = it.file == bios.file) })
    }

    fun useForGame(bios: InstalledBios) {
        // Without a game from load(), the call does nothing.
        val key = state.value.gameKey ?: return
        // For the settings key "ABC" the pref key is "bios.game.ABC".
        MainActivityRuntime.prefs.edit().putString(GAME_BIOS + key, bios.file.absolutePath).apply()
        state.value = state.value.copy(perGameBios = bios.file.absolutePath)
    }

    fun useGlobal() {
        val key = state.value.gameKey ?: return
        MainActivityRuntime.prefs.edit().remove(GAME_BIOS + key).apply()
        state.value = state.value.copy(perGameBios = null)
    }

    /** Deletes [bios]'s file; a global or game choice naming it is dropped. */
    fun delete(bios: InstalledBios) {
        val path = bios.file.absolutePath
        // If the delete fails, the list and every choice stay as they were, and the error names
        // the file.
        if (!bios.file.delete()) {
            state.value = state.value.copy(error = I18n.get("bios.error.delete").replace("%s", bios.file.name))
            return
        }
        // A global BIOS pointing at the deleted path is cleared.
        if (MainActivityRuntime.bios.value == path) MainActivityRuntime.setBios(null)
        // Only the loaded game's own choice is compared with the deleted path.
        if (state.value.perGameBios == path) useGlobal()
        state.value = state.value.copy(items = state.value.items.filter { it.file != bios.file })
    }

    fun clearError() {
        state.value = state.value.copy(error = null)
    }

    companion object {
        private const val GAME_BIOS = "bios.game."

        /** The BIOS path a game keeps as its own (by settings key), or null for the global one. */
        fun gameBios(settingsKey: String?): String? =
            settingsKey?.let { MainActivityRuntime.prefs.getString(GAME_BIOS + it, null) }
    }
}
