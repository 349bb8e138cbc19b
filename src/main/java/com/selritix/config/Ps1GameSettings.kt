/*
 * Holds every game's PS1 overrides in memory and writes the whole map to one JSON file on each
 * change. init must run first, because until then file is null and changes stay in memory only.
 * Every change goes through set, which drops games that have no keys left, rewrites the file and
 * bumps version so that Compose readers of it refresh.
 */
package com.selritix.config

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import java.io.File
import org.json.JSONObject

/**
 * Per-game PS1 overrides: game key → flat `section.key` → raw TOML value, kept in
 * filesDir/ps1_game_settings.json. [version] changes on every change.
 */
object Ps1GameSettings {
    val version = mutableIntStateOf(0)
    private var file: File? = null
    private val games = HashMap<String, Map<String, String>>()

    /** Points the store at [ctx]'s files dir and reads it. */
    fun init(ctx: Context) {
        file = File(ctx.filesDir, "ps1_game_settings.json")
        games.clear()
        runCatching {
            val root = JSONObject(file!!.readText())
            root.keys().forEach { k ->
                val o = root.getJSONObject(k)
                games[k] = o.keys().asSequence().associateWith { o.getString(it) }
            }
        }
        version.intValue++
    }

    fun overridesFor(gameKey: String): Map<String, String> = games[gameKey].orEmpty()

    /** Merges [overrides] into the game's stored ones. */
    fun putOverrides(gameKey: String, overrides: Map<String, String>) {
        // Later values win: stored {a=1} plus {a=2, b=3} gives {a=2, b=3}. An empty map changes
        // nothing and leaves version as it is.
        if (overrides.isNotEmpty()) set(gameKey, overridesFor(gameKey) + overrides)
    }

    fun clearAll(gameKey: String?) {
        if (gameKey != null) set(gameKey, emptyMap())
    }

    fun clearOverrides(gameKey: String?, tomlKeys: Collection<String>) {
        if (gameKey != null) set(gameKey, overridesFor(gameKey) - tomlKeys.toSet())
    }

    private fun set(gameKey: String, map: Map<String, String>) {
        if (map.isEmpty()) games.remove(gameKey) else games[gameKey] = map
        // A failed write is ignored, and the in-memory map keeps the change.
        runCatching {
            file?.writeText(JSONObject(games.mapValues { JSONObject(it.value) }).toString())
        }
        version.intValue++
    }
}
