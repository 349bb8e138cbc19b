/*
 * Keeps core settings as flat JSON objects of string values. The global calls use one shared file,
 * the override calls use one file per game, and resolveForGame lays a game's file over the global
 * one through Settings.with. Nothing is cached, so every call reads or writes the disk, and write
 * errors reach the caller.
 */
package com.selritix.config

import com.selritix.runtime.MainActivityRuntime
import java.io.File
import org.json.JSONObject

/**
 * Core settings on disk: the global ones in filesDir/config/global.json and each game's overrides
 * (field name to value, see Settings.toMap) in filesDir/config/game/<key>.json.
 */
object ConfigStore {
    private fun dir() = File(MainActivityRuntime.appContext.filesDir, "config")

    /**
     * Characters other than letters, digits, dot, underscore and dash become underscores, so the
     * key "A B/C" is stored as game/A_B_C.json, and keys that differ only in such characters share
     * one file.
     */
    private fun gameFile(key: String) = File(dir(), "game/" + key.replace(Regex("[^A-Za-z0-9._-]"), "_") + ".json")

    fun loadGlobal(): Settings = Settings().with(read(File(dir(), "global.json")))

    fun saveGlobal(s: Settings) = write(File(dir(), "global.json"), s.toMap())

    /** Null when the game has no overrides. */
    fun loadOverrides(key: String): Map<String, String>? = read(gameFile(key))?.takeIf { it.isNotEmpty() }

    fun saveOverrides(key: String, o: Map<String, String>) = write(gameFile(key), o)

    fun clearOverrides(key: String) {
        gameFile(key).delete()
    }

    /** Global settings with the game's overrides on top; just the global ones for a null key. */
    fun resolveForGame(key: String?): Settings = loadGlobal().with(key?.let { loadOverrides(it) })

    private fun read(f: File): Map<String, String>? = runCatching {
        val o = JSONObject(f.readText())
        o.keys().asSequence().associateWith { o.getString(it) }
    }.getOrNull()

    private fun write(f: File, map: Map<String, String>) {
        f.parentFile?.mkdirs()
        f.writeText(JSONObject(map).toString())
    }
}
