/*
 * Manages GPU driver packages installed as folders under filesDir/drivers. download and
 * installFromUri both pass a zip stream to install. install unpacks it into <id>.tmp with
 * ShaderRepo.unzip, stores the display name in a .name file, and renames the folder over any
 * earlier install. The chosen id is kept in prefs and mirrored in the selected state. select and
 * delete lead to applyToCore, which sends the folder path, or an empty path for the system driver,
 * to the native core's GS settings and commits them.
 */
package com.selritix

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.documentfile.provider.DocumentFile
import com.selritix.runtime.MainActivityRuntime
import com.selritix.update.ServerHttp
import java.io.File
import java.io.InputStream
import kr.co.iefriends.pcsx2.NativeApp
import org.json.JSONArray

/**
 * Custom GPU drivers: zip archives listed by the server (GET <base>/drivers/index.json, an array of
 * {id, name, file}; the archive is <base>/drivers/<file>) or picked by the user, unpacked into
 * filesDir/drivers/<id>/. The selected one is kept in prefs and given to the core.
 */
object CustomDriver {
    data class RemoteDriver(val id: String, val name: String, val file: String)

    data class InstalledDriver(val id: String, val name: String, val dir: File)

    private const val KEY_SELECTED = "backend.driver.selected"

    /** The selected driver id; null = the system driver. */
    val selected = mutableStateOf<String?>(null)

    /** Why the last remote list failed (no server, HTTP error), or null. */
    val lastError = mutableStateOf<String?>(null)

    /**
     * The folder is created on every call, so listing and staging can assume it exists.
     */
    private fun root(ctx: Context) = File(ctx.filesDir, "drivers").apply { mkdirs() }

    /** Reads the selection as the driver section opens; an earlier fetch's error is not shown again. */
    fun load() {
        selected.value = MainActivityRuntime.prefs.getString(KEY_SELECTED, null)
        lastError.value = null
    }

    fun fetchRemote(): List<RemoteDriver> = try {
        val arr = JSONArray(ServerHttp.getText("drivers/index.json"))
        // The error is cleared only once the body has parsed as a JSON array.
        lastError.value = null
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // A missing name falls back to the id; a missing id or file throws and empties the
            // whole list.
            RemoteDriver(o.getString("id"), o.optString("name", o.getString("id")), o.getString("file"))
        }
    } catch (e: Exception) {
        lastError.value = e.message ?: e.toString()
        emptyList()
    }

    /**
     * Any failure from connecting to unpacking gives null, and the finally disconnects the
     * connection either way.
     */
    fun download(ctx: Context, rd: RemoteDriver): InstalledDriver? = runCatching {
        val conn = ServerHttp.open(ServerHttp.url("drivers/${rd.file}"))
        try {
            conn.inputStream.use { install(ctx, rd.id, rd.name, it) }
        } finally {
            conn.disconnect()
        }
    }.getOrNull()

    /** Installs a picked driver archive, named after the file. */
    fun installFromUri(ctx: Context, uri: Uri): InstalledDriver? = runCatching {
        val name = DocumentFile.fromSingleUri(ctx, uri)?.name?.removeSuffix(".zip") ?: "driver"
        // For example, "Turnip v2.zip" gives the name "Turnip v2" and the id "turnip_v2"; dropping
        // a .tmp suffix keeps the id apart from staging folders.
        val id = name.lowercase().replace(Regex("[^a-z0-9._-]"), "_").removeSuffix(".tmp")
        ctx.contentResolver.openInputStream(uri)?.use { install(ctx, id, name, it) }
    }.getOrNull()

    private fun install(ctx: Context, id: String, name: String, input: InputStream): InstalledDriver? {
        val tmp = File(root(ctx), "$id.tmp").apply { deleteRecursively(); mkdirs() }
        ShaderRepo.unzip(tmp, input)
        val dst = File(root(ctx), id)
        // An archive that unpacked to nothing is not installed, and its empty staging folder is
        // removed.
        if (tmp.list().isNullOrEmpty()) return null.also { tmp.deleteRecursively() }
        File(tmp, ".name").writeText(name)
        // The old install is deleted only after the new archive has unpacked, and then the staging
        // folder takes its place.
        dst.deleteRecursively()
        return if (tmp.renameTo(dst)) InstalledDriver(id, name, dst) else null
    }

    /**
     * Staging folders are hidden, and a folder without a readable .name is listed under its id.
     */
    fun installed(ctx: Context): List<InstalledDriver> =
        root(ctx).listFiles { f -> f.isDirectory && !f.name.endsWith(".tmp") }.orEmpty()
            .map { InstalledDriver(it.name, runCatching { File(it, ".name").readText() }.getOrDefault(it.name), it) }
            .sortedBy { it.name.lowercase() }

    fun delete(ctx: Context, id: String) {
        File(root(ctx), id).deleteRecursively()
        // Deleting the active driver falls back to the system driver, so the core is not left with
        // a removed folder.
        if (selected.value == id) select(null)
    }

    /** Keeps [id] (null = system driver) in prefs and gives it to the core. */
    fun select(id: String?) {
        MainActivityRuntime.prefs.edit().putString(KEY_SELECTED, id).apply()
        selected.value = id
        applyToCore()
    }

    /** Sends the selected driver's folder ("" for the system driver) to the core. */
    fun applyToCore() {
        val id = MainActivityRuntime.prefs.getString(KEY_SELECTED, null)
        // A selection whose folder no longer exists is sent to the core as the system driver.
        val dir = id?.let { File(root(MainActivityRuntime.appContext), it) }?.takeIf { it.isDirectory }
        NativeApp.setSetting("EmuCore/GS", "CustomDriverPath", "string", dir?.path ?: "")
        NativeApp.commitSettings()
    }
}
