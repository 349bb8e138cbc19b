/*
 * Manages controller overlay skins: four built-in sets shipped in app assets, plus user-imported
 * PNG folders under filesDir/controllerskins. It works out which skin is active, either globally
 * or per game serial, through MainActivityRuntime.prefs, and publishes the result in the Compose
 * state activeSkinId. Imports from a document tree or a zip copy recognised PNGs into an
 * "<id>.tmp" directory, and commit then renames that directory into place. bitmapForKey decodes
 * images for the active id on demand, downsampled, and caches every result, misses included. The
 * cache is cleared when the resolved id changes or a commit succeeds.
 */
package com.selritix

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.documentfile.provider.DocumentFile
import com.selritix.runtime.MainActivityRuntime
import java.io.File
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipInputStream

object ControllerSkinStore {
    /**
     * A user-imported skin: id is its directory name, name is that id with underscores shown as
     * spaces, and imageCount is how many recognised PNGs it holds.
     */
    data class Skin(
        val id: String,
        val name: String,
        val imageCount: Int
    )

    data class BuiltinSkin(
        val id: String,
        val name: String,
        val assetDir: String
    )

    /**
     * MAX_IMAGES caps the images one import copies. MAX_IMAGE_BYTES (8 MiB) is the per-image
     * limit; a larger image is skipped.
     */
    private const val MAX_IMAGES = 40
    private const val MAX_IMAGE_BYTES = 8L * 1024L * 1024L

    const val DEFAULT_SKIN_ID = "builtin:armsx1"

    private const val KEY_ACTIVE = "skin.active"
    private const val KEY_ACTIVE_GAME_PREFIX = "skin.active.game."
    /**
     * Stored under a per-game key when a game explicitly chooses no skin, so that choice differs
     * from an absent key; idOrNull turns it back into null.
     */
    private const val NONE = "__none__"

    // PNG basenames this store recognises for each controller part.
    private val FILE: Map<String, String> = buildMap {
        // Each of these sixteen keys follows one pattern, e.g. "l2" maps to
        // ic_controller_l2_button.png.
        listOf(
            "cross", "circle", "square", "triangle",
            "l1", "l2", "l3", "r1", "r2", "r3",
            "start", "select",
            "up", "down", "left", "right"
        ).forEach { put(it, "ic_controller_${it}_button.png") }
        put("analog_base", "ic_controller_analog_base.png")
        put("analog_stick", "ic_controller_analog_stick.png")
        put("analog_base_left", "ic_controller_analog_base_left.png")
        put("analog_base_right", "ic_controller_analog_base_right.png")
        put("analog_stick_left", "ic_controller_analog_stick_left.png")
        put("analog_stick_right", "ic_controller_analog_stick_right.png")
        for (i in 1..4) put("macro$i", "ic_controller_macro${i}_button.png")
    }

    /**
     * Extra names accepted by keyForFilename after stripping: "m2" and "macro_2" both resolve to
     * "macro2".
     */
    private val FILE_ALIASES: Map<String, String> = buildMap {
        for (i in 1..4) {
            put("m$i", "macro$i")
            put("macro_$i", "macro$i")
        }
    }

    /**
     * Built-in ids carry a "builtin:" prefix so they cannot collide with imported directory names;
     * assetDir is a path inside the app assets.
     */
    val BUILTIN = listOf(
        BuiltinSkin("builtin:armsx1", "ARMSX1", "controller_skins/armsx1"),
        BuiltinSkin("builtin:selritix", "SELRITIX", "controller_skins/selritix"),
        BuiltinSkin("builtin:nethersx2", "NetherSX2", "controller_skins/nethersx2"),
        BuiltinSkin("builtin:nethersx2_old", "NetherSX2 Old", "controller_skins/nethersx2_old")
    )

    /**
     * null means no skin is shown. It holds the default until ensureLoaded reads the stored
     * choice.
     */
    val activeSkinId: MutableState<String?> = mutableStateOf<String?>(DEFAULT_SKIN_ID)
    /**
     * The last non-empty serial passed to applyForSerial. setActive, clearGameOverride and delete
     * re-resolve with it.
     */
    val activeSerial: MutableState<String?> = mutableStateOf<String?>(null)

    /**
     * Keyed by "<skinId>/<partKey>". Null results are stored too, so a missing or undecodable
     * image is not retried until clearCache. All access goes through synchronized(cache).
     */
    private val cache = HashMap<String, ImageBitmap?>()
    /**
     * Once true it stays true, so the global choice is read from prefs only once per process.
     */
    @Volatile private var loaded = false

    private fun root(ctx: Context): File = File(ctx.filesDir, "controllerskins").apply { mkdirs() }

    fun load(ctx: Context) {
        ensureLoaded(ctx)
    }

    private fun ensureLoaded(ctx: Context) {
        if (loaded) return
        // Only the global key is read here; per-game choices take effect later through
        // applyForSerial.
        val active = MainActivityRuntime.prefs.getString(KEY_ACTIVE, null) ?: DEFAULT_SKIN_ID
        // A stored id that no longer resolves becomes null here; none stored means the default.
        activeSkinId.value = active.takeIf {
            builtinFor(it) != null || File(root(ctx), it).isDirectory
        }
        loaded = true
    }

    private fun builtinFor(id: String?): BuiltinSkin? = BUILTIN.firstOrNull { it.id == id }

    private fun idOrNull(raw: String?): String? =
        if (raw == null || raw == NONE) null else raw

    fun list(ctx: Context): List<Skin> {
        load(ctx)
        // Built-ins are never listed. In-progress ".tmp" imports are excluded, and a failed
        // directory listing yields an empty list.
        val dirs = root(ctx).listFiles { f -> isSkinDirectory(f) } ?: return emptyList()
        return dirs.mapNotNull { d ->
            val count = d.listFiles { f -> isSkinFile(f) }?.size ?: 0
            // Directories without recognised PNGs are dropped. For example, "neon_blue" holding 3
            // matching files becomes Skin("neon_blue", "neon blue", 3), and the list is sorted
            // case-insensitively by display name.
            if (count == 0) null else Skin(d.name, prettyName(d.name), count)
        }.sortedBy { it.name.lowercase(Locale.ROOT) }
    }

    private fun isSkinDirectory(f: File): Boolean = f.isDirectory && !f.name.endsWith(".tmp")

    private fun isSkinFile(f: File): Boolean = f.isFile && keyForFilename(f.name) != null

    private fun prettyName(id: String): String = id.replace('_', ' ').trim()

    /**
     * Only the key's presence counts, so an override stored as NONE still reports true.
     */
    fun hasGameOverride(serial: String?): Boolean =
        serial?.takeIf { it.isNotEmpty() }
            ?.let { MainActivityRuntime.prefs.contains(KEY_ACTIVE_GAME_PREFIX + it) }
            ?: false

    /**
     * Unlike applyForSerial, this does not check that the id still exists. A per-game override
     * wins; otherwise the global choice or the default is used, and NONE yields null.
     */
    fun activeForScope(ctx: Context, serial: String?): String? {
        load(ctx)
        val s = serial?.takeIf { it.isNotEmpty() }
        val raw = MainActivityRuntime.prefs.let { p ->
            if (s != null && hasGameOverride(s)) p.getString(KEY_ACTIVE_GAME_PREFIX + s, null)
            else p.getString(KEY_ACTIVE, null) ?: DEFAULT_SKIN_ID
        }
        return idOrNull(raw)
    }

    /**
     * With a serial, null is stored as NONE so the game shows no skin despite the global choice.
     * Without one, null removes the global key, which brings back the default. Afterwards the skin
     * is re-resolved for activeSerial, which may differ from the serial just edited.
     */
    fun setActive(ctx: Context, id: String?, serial: String? = null) {
        load(ctx)
        val s = serial?.takeIf { it.isNotEmpty() }
        val editor = MainActivityRuntime.prefs.edit()
        if (s != null) editor.putString(KEY_ACTIVE_GAME_PREFIX + s, id ?: NONE)
        else if (id == null) editor.remove(KEY_ACTIVE) else editor.putString(KEY_ACTIVE, id)
        editor.apply()
        applyForSerial(ctx, activeSerial.value)
    }

    /**
     * Removing the key makes the game fall back to the global choice.
     */
    fun clearGameOverride(ctx: Context, serial: String) {
        if (serial.isEmpty()) return
        MainActivityRuntime.prefs.edit().remove(KEY_ACTIVE_GAME_PREFIX + serial).apply()
        applyForSerial(ctx, activeSerial.value)
    }

    fun applyForSerial(ctx: Context, serial: String?) {
        load(ctx)
        val s = serial?.takeIf { it.isNotEmpty() }
        val p = MainActivityRuntime.prefs
        // Fallback chain: a per-game value, then the global value, then DEFAULT_SKIN_ID. For
        // example, with no override and a global "neon", raw is "neon".
        val raw = (if (s != null) p.getString(KEY_ACTIVE_GAME_PREFIX + s, null) else null)
            ?: p.getString(KEY_ACTIVE, null)
            ?: DEFAULT_SKIN_ID
        activeSerial.value = s
        // An id that is neither built-in nor an existing directory resolves to null, so no skin is
        // drawn.
        val resolved = idOrNull(raw)?.takeIf { builtinFor(it) != null || File(root(ctx), it).isDirectory }
        if (activeSkinId.value != resolved) {
            activeSkinId.value = resolved
            clearCache()
        }
    }

    private fun clearCache() {
        synchronized(cache) { cache.clear() }
    }

    /**
     * Returns null when no skin is active or the key is unknown; e.g. "cross" under the default is
     * cached as "builtin:armsx1/cross".
     */
    fun bitmapForKey(ctx: Context, key: String): ImageBitmap? {
        load(ctx)
        val dir = activeSkinId.value ?: return null
        val filename = FILE[key] ?: return null
        val loadKey = "$dir/$key"
        // The lock is held only for lookup and store, not while decoding.
        synchronized(cache) {
            if (cache.containsKey(loadKey)) return cache[loadKey]
        }

        val skin = builtinFor(dir)
        val result = if (skin != null) {
            val assetPath = "${skin.assetDir}/$filename"
            decodeDownsampled(
                bounds = { runCatching { ctx.assets.open(assetPath) }.getOrNull() },
                full = { runCatching { ctx.assets.open(assetPath) }.getOrNull() }
            )
        } else {
            val file = File(File(root(ctx), dir), filename)
            if (file.isFile) decodeDownsampled(
                bounds = { file.inputStream() },
                full = { file.inputStream() }
            ) else null
        }
        synchronized(cache) { cache[loadKey] = result }
        return result
    }

    private fun decodeDownsampled(
        bounds: () -> InputStream?,
        full: () -> InputStream?
    ): ImageBitmap? {
        // First pass reads only dimensions. Any failure leaves them unset, and the check below
        // then returns null.
        val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        runCatching {
            bounds()?.use { BitmapFactory.decodeStream(it, null, opts) }
        }

        if (opts.outWidth <= 0 || opts.outHeight <= 0) return null
        opts.inJustDecodeBounds = false
        opts.inSampleSize = sampleSizeFor(opts.outWidth, opts.outHeight)
        val bmp = runCatching {
            full()?.use { BitmapFactory.decodeStream(it, null, opts) }
        }.getOrNull() ?: return null
        return bmp.asImageBitmap()
    }

    private const val MAX_DECODE_PX = 640

    /**
     * Halves the longest side while the half is still at least 640. For 2000x1000: 1000 ≥ 640
     * gives size 2, then 500 < 640 stops, so the image decodes at about 1000x500. A 1279 px side
     * keeps size 1.
     */
    private fun sampleSizeFor(w: Int, h: Int): Int {
        var size = 1
        val longest = maxOf(w, h)
        var s = longest
        while (s / 2 >= MAX_DECODE_PX) {
            s /= 2
            size *= 2
        }
        return size
    }

    /**
     * Deletes the directory and every global or per-game pref naming this id, then re-resolves the
     * active skin.
     */
    fun delete(ctx: Context, id: String) {
        File(root(ctx), id).deleteRecursively()
        val p = MainActivityRuntime.prefs
        val editor = p.edit()
        if (p.getString(KEY_ACTIVE, null) == id) editor.remove(KEY_ACTIVE)
        // Per-game entries are found by scanning all pref keys with the game prefix.
        p.all.keys.filter { it.startsWith(KEY_ACTIVE_GAME_PREFIX) }
            .filter { p.getString(it, null) == id }
            .forEach { editor.remove(it) }
        editor.apply()
        applyForSerial(ctx, activeSerial.value)
    }

    /**
     * Returns the committed id, or null when nothing was copied or the rename fails; in both cases
     * the temp directory is removed. An existing directory with the same id is deleted first.
     */
    private fun commit(ctx: Context, tmp: File, id: String, count: Int): String? {
        if (count == 0) {
            tmp.deleteRecursively()
            return null
        }
        val dst = File(root(ctx), id)
        dst.deleteRecursively()
        if (!tmp.renameTo(dst)) {
            tmp.deleteRecursively()
            return null
        }
        clearCache()
        return id
    }

    /**
     * Only direct children of the chosen folder are considered; subfolders are not searched.
     */
    fun importFromTree(ctx: Context, treeUri: Uri): String? {
        val tree = DocumentFile.fromTreeUri(ctx, treeUri) ?: return null
        val candidates = tree.listFiles()
            .filter { it.isFile && keyForFilename(it.name ?: "") != null }
        if (candidates.isEmpty()) return null

        val id = newId(ctx, tree.name ?: "skin")
        // Clears a temp directory left by an earlier interrupted import.
        val tmp = File(root(ctx), "$id.tmp").apply { deleteRecursively(); mkdirs() }

        var copied = 0
        for (doc in candidates) {
            // Only successful copies count toward MAX_IMAGES; skipped or failed files do not.
            if (copied >= MAX_IMAGES) break
            if (doc.length() > MAX_IMAGE_BYTES) continue
            val key = keyForFilename(doc.name ?: "") ?: continue
            // The canonical filename is used, so "m1.png" is saved as
            // ic_controller_macro1_button.png. Two sources for one key overwrite each other, and
            // both are counted.
            val dst = File(tmp, FILE.getValue(key))
            val ok = runCatching {
                ctx.contentResolver.openInputStream(doc.uri)?.use { input ->
                    dst.outputStream().use { input.copyTo(it) }
                    true
                } ?: false
            }.getOrDefault(false)
            if (ok) copied++ else dst.delete()
        }

        return commit(ctx, tmp, id, copied)
    }

    fun importFromZip(ctx: Context, zipUri: Uri): String? {
        // The display name minus ".zip" or ".ZIP" becomes the id base, or "skin" if there is no
        // name.
        val name = DocumentFile.fromSingleUri(ctx, zipUri)?.name
            ?.removeSuffix(".zip")?.removeSuffix(".ZIP") ?: "skin"
        return importZip(ctx, name) { openUriStream(ctx, zipUri) }
    }

    @JvmStatic
    fun openUriStream(ctx: Context, uri: Uri): InputStream? = ctx.contentResolver.openInputStream(uri)

    fun importFromZipFile(ctx: Context, zip: File, displayName: String): String? =
        importZip(ctx, displayName) { zip.inputStream() }

    /**
     * The outer runCatching swallows errors opening or reading the archive, so images copied
     * before an error are still committed.
     */
    private fun importZip(
        ctx: Context,
        rawName: String,
        open: () -> InputStream?
    ): String? {
        val id = newId(ctx, rawName)
        val tmp = File(root(ctx), "$id.tmp").apply { deleteRecursively(); mkdirs() }

        var copied = 0
        runCatching {
            open()?.use { stream ->
                ZipInputStream(stream).use { zin ->
                    while (true) {
                        val e = zin.nextEntry ?: break
                        if (!e.isDirectory) {
                            // Entries nested in folders still match, because keyForFilename strips
                            // any path.
                            val key = keyForFilename(e.name)
                            if (key != null && copied < MAX_IMAGES) {
                                val dst = File(tmp, FILE.getValue(key))
                                // Like a folder import, an image over MAX_IMAGE_BYTES is skipped.
                                runCatching {
                                    // Reading one byte past the limit separates an entry of
                                    // exactly 8 MiB, which is kept, from a larger one, which fails
                                    // the check and is skipped.
                                    val bytes = zin.readNBytes(MAX_IMAGE_BYTES.toInt() + 1)
                                    check(bytes.size <= MAX_IMAGE_BYTES)
                                    dst.writeBytes(bytes)
                                }.onSuccess {
                                    copied++
                                }.onFailure {
                                    dst.delete()
                                }
                            }
                        }
                        // closeEntry skips any unread rest of an oversized entry before the next
                        // one.
                        zin.closeEntry()
                    }
                }
            }
        }
        return commit(ctx, tmp, id, copied)
    }

    /**
     * E.g. "Skin/IC_Controller_L2_Button.png" becomes "l2", and "m3.png" becomes "macro3" through
     * the aliases. Names starting with "._" or not ending in ".png" give null.
     */
    private fun keyForFilename(name: String): String? {
        val base = name.substringAfterLast('/')
            .substringAfterLast('\\')
            .lowercase(Locale.ROOT)
        if (base.startsWith("._") || !base.endsWith(".png")) return null
        val stripped = base.removeSuffix(".png")
            .removePrefix("ic_controller_")
            .removeSuffix("_button")
        val canonical = FILE_ALIASES[stripped] ?: stripped
        return canonical.takeIf { it in FILE }
    }

    /**
     * E.g. "My Skin!" becomes "my_skin", then "my_skin_1" or "my_skin_2" if taken. A trailing
     * ".tmp" is stripped so an id never looks like a temp directory, and an empty result falls
     * back to "skin".
     */
    private fun newId(ctx: Context, name: String): String {
        val base = name.lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9._-]"), "_").removeSuffix(".tmp").trim('_').ifEmpty { "skin" }
        var id = base
        var n = 1
        while (File(root(ctx), id).exists()) id = "${base}_${n++}"
        return id
    }
}
