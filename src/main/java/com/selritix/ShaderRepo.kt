/*
 * Keeps shader packs as folders under filesDir/shaders. Every source first writes into a fresh
 * <name>.tmp staging folder: bundled assets, a server download, a picked folder or a picked zip.
 * commit then deletes the old pack and renames the staging folder into place, so listings that
 * hide .tmp folders never show a half-written pack. Archive entries go through extract, which
 * drops any path that resolves outside the target folder. unzip is shared with CustomDriver.
 */
package com.selritix

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.selritix.update.ServerHttp
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import org.json.JSONArray

/**
 * Shader packs in filesDir/shaders/<name>/: the app's bundled ones (assets/shaders/), downloads from
 * the server (GET <base>/shaders/<name>.zip, listed by <base>/shaders/index.json), and imports from
 * a folder or a zip. A pack is staged in <name>.tmp and renamed when complete.
 */
object ShaderRepo {
    data class InstalledPack(val name: String, val dir: File, val bundled: Boolean)

    /** A pack the server offers. */
    data class ShaderSource(val name: String, val title: String)

    private fun root(ctx: Context) = File(ctx.filesDir, "shaders").apply { mkdirs() }

    /** Some asset managers list whole subtrees ("basic/crt/x.glsl"); a pack is the first segment. */
    private fun bundledNames(ctx: Context): List<String> = ctx.assets.list("shaders").orEmpty().map { it.substringBefore('/') }.distinct()

    /** Copies each bundled pack that is not installed yet. */
    fun installBundled(ctx: Context) {
        for (name in bundledNames(ctx)) {
            // An existing folder is left as is, so a changed bundled pack keeps its changes and a
            // deleted one comes back on the next call.
            if (File(root(ctx), name).isDirectory) continue
            val tmp = staging(ctx, name)
            copyAssets(ctx, "shaders/$name", tmp)
            commit(ctx, tmp, name)
        }
    }

    private fun copyAssets(ctx: Context, path: String, dst: File) {
        val children = ctx.assets.list(path).orEmpty()
        // An asset path that lists no children is copied as a file; otherwise each child is copied
        // recursively into the matching folder.
        if (children.isEmpty()) {
            dst.parentFile?.mkdirs()
            ctx.assets.open(path).use { input -> dst.outputStream().use { input.copyTo(it) } }
        } else {
            dst.mkdirs()
            children.forEach { copyAssets(ctx, "$path/$it", File(dst, it)) }
        }
    }

    fun listInstalled(ctx: Context): List<InstalledPack> {
        val bundled = bundledNames(ctx)
        // bundled is true for any pack whose name matches a bundled one, even after it was
        // replaced by an import.
        return root(ctx).listFiles { f -> f.isDirectory && !f.name.endsWith(".tmp") }.orEmpty()
            .sortedBy { it.name.lowercase() }
            .map { InstalledPack(it.name, it, it.name in bundled) }
    }

    fun delete(pack: InstalledPack) {
        pack.dir.deleteRecursively()
    }

    /** The packs the server lists; throws when there is no server or it fails. */
    fun sources(): List<ShaderSource> {
        val arr = JSONArray(ServerHttp.getText("shaders/index.json"))
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // A missing title falls back to the name, and a missing name throws.
            ShaderSource(o.getString("name"), o.optString("title", o.getString("name")))
        }
    }

    /**
     * Downloads and installs [source], reporting bytes (done, total; total -1 when unknown) and
     * extracted entries (done, total). Null when cancelled or failed.
     */
    fun download(
        ctx: Context,
        source: ShaderSource,
        onBytes: (Long, Long) -> Unit,
        onFiles: (Int, Int) -> Unit,
        isCancelled: () -> Boolean,
    ): InstalledPack? {
        // The archive is first saved whole in the cache folder because ZipFile needs a file to
        // list all entries and give a total.
        val zip = File(ctx.cacheDir, "shader-${source.name}.zip")
        val tmp = staging(ctx, source.name)
        try {
            val conn = ServerHttp.open(ServerHttp.url("shaders/${source.name}.zip"))
            try {
                // The total is -1 when the server sends no Content-Length.
                val total = conn.contentLengthLong
                var done = 0L
                conn.inputStream.use { input ->
                    zip.outputStream().use { out ->
                        val buf = ByteArray(16 * 1024)
                        while (true) {
                            // Cancellation is checked before each 16 KiB read; returning here
                            // still runs the outer finally, which removes the partial zip and
                            // staging folder.
                            if (isCancelled()) return null
                            val n = input.read(buf)
                            if (n < 0) break
                            out.write(buf, 0, n)
                            done += n
                            onBytes(done, total)
                        }
                    }
                }
            } finally {
                conn.disconnect()
            }
            ZipFile(zip).use { zf ->
                val entries = zf.entries().toList()
                entries.forEachIndexed { i, e ->
                    if (isCancelled()) return null
                    extract(tmp, e.name, e.isDirectory) { zf.getInputStream(e) }
                    // Progress counts entries, directories included; for example, 3 of 40 after
                    // the third entry.
                    onFiles(i + 1, entries.size)
                }
            }
            // After a successful commit the staging folder has been renamed, so the finally's
            // delete finds nothing there.
            return commit(ctx, tmp, source.name)
        } catch (_: Exception) {
            // Any failure in the download, the unpack or the commit returns null.
            return null
        } finally {
            zip.delete()
            tmp.deleteRecursively()
        }
    }

    /** Copies a picked folder (and its subfolders) as a pack named after the folder. */
    fun importFromTree(ctx: Context, treeUri: Uri): InstalledPack? = runCatching {
        val tree = DocumentFile.fromTreeUri(ctx, treeUri) ?: error("no folder")
        val name = packName(tree.name)
        val tmp = staging(ctx, name)
        fun copy(doc: DocumentFile, dst: File) {
            for (child in doc.listFiles()) {
                // A child without a name is skipped.
                val out = File(dst, child.name ?: continue)
                if (child.isDirectory) {
                    out.mkdirs()
                    copy(child, out)
                } else {
                    ctx.contentResolver.openInputStream(child.uri)?.use { input -> out.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        copy(tree, tmp)
        commit(ctx, tmp, name)
    }.getOrNull()

    /** Unpacks a picked zip as a pack named after the file. */
    fun importFromZip(ctx: Context, zipUri: Uri): InstalledPack? = runCatching {
        // For example, "crt pack!.zip" becomes the pack name "crt pack_".
        val name = packName(DocumentFile.fromSingleUri(ctx, zipUri)?.name?.removeSuffix(".zip"))
        val tmp = staging(ctx, name)
        ctx.contentResolver.openInputStream(zipUri)?.use { unzip(tmp, it) }
        commit(ctx, tmp, name)
    }.getOrNull()

    /**
     * A null or blank name becomes "shaders", and a .tmp suffix is removed so a pack never looks
     * like a staging folder.
     */
    private fun packName(raw: String?) =
        raw.orEmpty().replace(Regex("[^A-Za-z0-9._ -]"), "_").removeSuffix(".tmp").trim().ifEmpty { "shaders" }

    /**
     * Each call wipes leftovers from an earlier failed attempt before creating the folder.
     */
    private fun staging(ctx: Context, name: String) =
        File(root(ctx), "$name.tmp").apply { deleteRecursively(); mkdirs() }

    /**
     * Writes one archive entry under [dir] (entries that would land outside it are skipped); the
     * stream from [open] is not closed here.
     */
    private fun extract(dir: File, name: String, isDirectory: Boolean, open: () -> InputStream) {
        val out = File(dir, name).canonicalFile
        // The check compares canonical paths with a trailing separator, which rejects ../ escapes
        // and an entry that names the folder itself.
        if (!out.path.startsWith(dir.canonicalPath + File.separator)) return
        if (isDirectory) {
            out.mkdirs()
            return
        }
        out.parentFile?.mkdirs()
        // open() returns an already-positioned stream, so only the current entry's bytes are
        // copied.
        out.outputStream().use { open().copyTo(it) }
    }

    /** Unpacks the zip [input] into [dir] with [extract]. */
    internal fun unzip(dir: File, input: InputStream) = ZipInputStream(input).use { zin ->
        generateSequence { zin.nextEntry }.forEach { extract(dir, it.name, it.isDirectory) { zin } }
    }

    /** Replaces pack [name] by [tmp]; null when [tmp] is empty or the rename fails. */
    private fun commit(ctx: Context, tmp: File, name: String): InstalledPack? {
        val dst = File(root(ctx), name)
        // An empty staging folder leaves the existing pack untouched.
        if (tmp.list().isNullOrEmpty()) return null
        dst.deleteRecursively()
        if (!tmp.renameTo(dst)) return null
        // bundled is recomputed from the asset listing, so an imported pack that reuses a bundled
        // name is marked bundled.
        return InstalledPack(name, dst, name in bundledNames(ctx))
    }
}
