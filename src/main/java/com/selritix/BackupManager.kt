/*
 * Writes and reads one zip holding every shared-preferences file and every file under filesDir.
 * export turns each preference map into JSON and tags each value with a one-letter type, so
 * restore can call the matching put method; files are copied byte for byte under files/. restore
 * clears each prefs file named in the archive before writing it, commits synchronously, and writes
 * files relative to filesDir's canonical path. Both methods count the entries they handle and
 * report the count through an I18n string. A restore that finds no recognized entry reports
 * failure instead.
 */
package com.selritix

import android.content.Context
import com.selritix.i18n.I18n
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's settings and data as one zip: every shared-preferences file as prefs/<name>.json (typed
 * values) and every file under filesDir as files/<path>.
 */
object BackupManager {
    data class BackupResult(val ok: Boolean, val detail: String)

    /** The prefs files on disk, and the app's own (MainActivityRuntime.prefs) before its first write lands. */
    private fun prefsNames(ctx: Context): Set<String> =
        File(ctx.dataDir, "shared_prefs").list().orEmpty().filter { it.endsWith(".xml") }.map { it.removeSuffix(".xml") }.toSet() + "selritix"

    fun export(ctx: Context, out: OutputStream): BackupResult {
        var count = 0
        ZipOutputStream(out).use { zip ->
            prefsNames(ctx).forEach { name ->
                val all = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).all
                // An empty prefs file produces no entry, so the always-added app name never yields
                // an empty JSON file and the count covers only files with values.
                if (all.isEmpty()) return@forEach
                val o = JSONObject()
                all.forEach { (k, v) ->
                    val t = when (v) { is Boolean -> "b"; is Int -> "i"; is Long -> "l"; is Float -> "f"; is Set<*> -> "s"; else -> "t" }
                    // A string set is wrapped in a JSONArray so it is written as a JSON array,
                    // which restore reads back with getJSONArray.
                    o.put(k, JSONObject().put("t", t).put("v", if (v is Set<*>) JSONArray(v) else v))
                }
                zip.putNextEntry(ZipEntry("prefs/$name.json"))
                zip.write(o.toString().toByteArray())
                zip.closeEntry()
                count++
            }
            ctx.filesDir.walkTopDown().filter { it.isFile }.forEach { f ->
                zip.putNextEntry(ZipEntry("files/" + f.relativeTo(ctx.filesDir).invariantSeparatorsPath))
                f.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
                count++
            }
        }
        return BackupResult(true, I18n.get("app.backup.items").replace("%d", count.toString()))
    }

    /** Puts the archive's preferences and files in place of the current ones; unknown entries are skipped. */
    fun restore(ctx: Context, input: InputStream): BackupResult {
        var count = 0
        // The path is canonical so the prefix check below compares resolved paths, with ..
        // segments and symlinks already resolved.
        val root = ctx.filesDir.canonicalFile
        ZipInputStream(input).use { zip ->
            generateSequence { zip.nextEntry }.filterNot { it.isDirectory }.forEach { e ->
                when {
                    e.name.startsWith("prefs/") && e.name.endsWith(".json") -> {
                        val o = JSONObject(zip.readBytes().decodeToString())
                        // clear() drops the file's current keys, so after the commit the prefs
                        // hold exactly the archive's values.
                        val edit = ctx.getSharedPreferences(e.name.removePrefix("prefs/").removeSuffix(".json"), Context.MODE_PRIVATE).edit().clear()
                        o.keys().forEach { k ->
                            val v = o.getJSONObject(k)
                            // The tag written by export picks the typed setter; a Float comes back
                            // through getDouble and is narrowed again.
                            when (v.getString("t")) {
                                "b" -> edit.putBoolean(k, v.getBoolean("v"))
                                "i" -> edit.putInt(k, v.getInt("v"))
                                "l" -> edit.putLong(k, v.getLong("v"))
                                "f" -> edit.putFloat(k, v.getDouble("v").toFloat())
                                "s" -> v.getJSONArray("v").let { a -> edit.putStringSet(k, List(a.length()) { a.getString(it) }.toSet()) }
                                else -> edit.putString(k, v.getString("v"))
                            }
                        }
                        // commit rather than apply, so the values are on disk before restore
                        // returns its count.
                        edit.commit()
                        count++
                    }
                    e.name.startsWith("files/") -> {
                        // For example, files/saves/a.sav maps to <filesDir>/saves/a.sav, while a
                        // name containing ../ resolves outside root and fails the check below.
                        val f = File(root, e.name.removePrefix("files/")).canonicalFile
                        // An entry that would land outside filesDir is skipped.
                        if (!f.path.startsWith(root.path + File.separator)) return@forEach
                        f.parentFile?.mkdirs()
                        f.outputStream().use { zip.copyTo(it) }
                        count++
                    }
                }
            }
        }
        // Neither prefs/ nor files/ entries were seen, so the archive is reported as not a backup.
        if (count == 0) return BackupResult(false, I18n.get("app.backup.notBackup"))
        return BackupResult(true, I18n.get("app.backup.items").replace("%d", count.toString()))
    }
}
