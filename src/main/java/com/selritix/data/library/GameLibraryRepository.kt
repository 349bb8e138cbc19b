/*
 * Lists the files in library folders, picks out the games and caches the result. listLibraryFiles
 * walks either a content tree through DocumentFile or a plain directory, tagging each file with
 * its folder. scan groups those files by folder, and discs drops the files named by a .cue or .m3u
 * sheet as well as BIOS-sized .bin files. Each remaining file gets a title from FilenameParser and
 * a serial from a filename tag or, failing that, from SYSTEM.CNF inside the image. The sorted list
 * is written to library_cache.json, and loadCached reads it back.
 */
package com.selritix.data.library

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.selritix.BiosInfo
import com.selritix.FilenameParser
import com.selritix.GameInfo
import com.selritix.config.Ps1SettingsStore
import java.io.File
import java.io.InputStream
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/** One file under a library folder: a plain file, or a document of a granted folder tree. */
class LibraryFile(val name: String, val uri: Uri, val length: Long, val folder: String, private val ctx: Context) {
    /**
     * The lower-cased text after the last dot, or empty when there is no dot: "Game.CUE" gives
     * "cue".
     */
    val ext get() = name.substringAfterLast('.', "").lowercase(Locale.ROOT)

    fun open(): InputStream? = openLibraryUri(ctx, uri)
}

/** Opens a library Uri: a document through the content resolver, a file:// Uri or path directly. */
fun openLibraryUri(ctx: Context, uri: Uri): InputStream? =
    if (uri.scheme == "content") ctx.contentResolver.openInputStream(uri) else File(uri.path!!).inputStream()

/** Every file in [dir] (a path, a file:// Uri or a content tree Uri), and in its subfolders when [recursive]. */
fun listLibraryFiles(ctx: Context, dir: String, recursive: Boolean = true): List<LibraryFile> {
    val uri = Uri.parse(dir)
    if (uri.scheme == "content") {
        val out = ArrayList<LibraryFile>()
        fun walk(d: DocumentFile, folder: String) {
            for (f in d.listFiles()) {
                // Top-level files are tagged with the tree Uri string, and deeper files with their
                // subfolder's Uri string.
                if (f.isDirectory) { if (recursive) walk(f, f.uri.toString()) } else out += LibraryFile(f.name ?: "", f.uri, f.length(), folder, ctx)
            }
        }
        DocumentFile.fromTreeUri(ctx, uri)?.let { walk(it, dir) }
        return out
    }
    return File(if (uri.scheme == "file") uri.path!! else dir).walkTopDown().maxDepth(if (recursive) Int.MAX_VALUE else 1).filter { it.isFile }
        .map { LibraryFile(it.name, Uri.fromFile(it), it.length(), it.parent ?: "", ctx) }.toList()
}

/** Finds the disc images in the library folders and keeps the last result in a cache file. */
class GameLibraryRepository(private val context: Context) {
    class Cached(val games: List<GameInfo>)

    private val cacheFile get() = File(context.filesDir, "library_cache.json")

    fun loadCached(): Cached = Cached(
        runCatching {
            val a = JSONArray(cacheFile.readText())
            (0 until a.length()).map { a.getJSONObject(it) }.map {
                GameInfo(
                    uri = Uri.parse(it.getString("uri")),
                    title = it.getString("title"),
                    serialNumber = it.optString("serial").ifEmpty { null },
                    mediaType = it.optString("media"),
                )
            }
        }.getOrDefault(emptyList()),
    )

    /** Scans [dirs] (each a folder Uri string or path; subfolders for the PS1 settings' recursiveFolders), sorted by title, and caches the result. */
    fun scan(dirs: List<String>): List<GameInfo> {
        // A folder is scanned recursively only when its string exactly equals an entry of
        // recursiveFolders.
        val recursive = Ps1SettingsStore.load(context).recursiveFolders
        // Sheets are matched only against files in the same folder. distinctBy drops a file found
        // through two listed folders, and the sort ignores case.
        val games = dirs.flatMap { dir -> listLibraryFiles(context, dir, dir in recursive).groupBy { it.folder }.values.flatMap(::discs) }
            .distinctBy { it.uri }.sortedBy { it.title.lowercase(Locale.ROOT) }
        runCatching {
            cacheFile.writeText(JSONArray(games.map {
                JSONObject().put("uri", it.uri.toString()).put("title", it.title)
                    .put("serial", it.serialNumber ?: "").put("media", it.mediaType)
            }).toString())
        }
        return games
    }

    /** The games of one folder: tracks named by a .cue or discs named by an .m3u are left out, as are BIOS images. */
    private fun discs(files: List<LibraryFile>): List<GameInfo> {
        val byName = files.associateBy { it.name }
        // Game.cue naming Game (Track 1).bin and Game (Track 2).bin hides both tracks and keeps
        // only the .cue. An .m3u naming Disc1.cue hides that sheet instead.
        val referenced = files.filter { it.ext == "cue" || it.ext == "m3u" }.flatMap(::references).toSet()
        return files.filter { it.ext in DISC_EXTENSIONS && it.name !in referenced && !(it.ext == "bin" && BiosInfo.isBiosSize(it.length)) }
            .map { f ->
                val (title, tags) = FilenameParser.parse(f.name)
                // A tag counts only when it matches serialTag in full; otherwise the data file is
                // opened and read, and any failure leaves the serial null. .chd and .pbp files
                // have no data file. dataFile stops following sheets once depth passes 2, which
                // also ends the loop of a sheet that names itself.
                val serial = tags.firstNotNullOfOrNull { serialOf(it) } ?: dataFile(f, byName, 0)?.let { d ->
                    runCatching { d.open()?.use(::discSerial) }.getOrNull()
                }
                GameInfo(uri = f.uri, title = title, serialNumber = serial, mediaType = f.ext.uppercase(Locale.ROOT))
            }
    }

    /** The raw image behind a sheet: the first track of a .cue, the first disc of an .m3u. */
    private fun dataFile(f: LibraryFile, byName: Map<String, LibraryFile>, depth: Int): LibraryFile? = when (f.ext) {
        "iso", "bin", "img" -> f
        "cue", "m3u" -> if (depth > 2) null else references(f).firstOrNull()?.let(byName::get)?.let { dataFile(it, byName, depth + 1) }
        else -> null
    }

    /**
     * A .cue yields the quoted or bare name after FILE, for example from FILE "Game (Track 1).bin"
     * BINARY. An .m3u yields each non-comment line. Names are cut to the part after the last / or
     * \, and an unreadable file gives nothing.
     */
    private fun references(f: LibraryFile): List<String> = runCatching {
        f.open()?.bufferedReader()?.use { r ->
            r.readLines().mapNotNull { line ->
                if (f.ext == "cue") cueFile.find(line)?.groupValues?.let { it[1].ifEmpty { it[2] } }
                else line.trim().takeIf { it.isNotEmpty() && !it.startsWith("#") }
            }.map { it.substringAfterLast('/').substringAfterLast('\\') }
        }
    }.getOrNull().orEmpty()

    companion object {
        val DISC_EXTENSIONS = setOf("iso", "bin", "cue", "chd", "img", "pbp", "m3u")
        private val cueFile = Regex("""^\s*FILE\s+(?:"([^"]+)"|(\S+))""", RegexOption.IGNORE_CASE)
        private val serialTag = Regex("""([A-Z]{4})[-_ ]?(\d{3})\.?(\d{2})""")
        // Matches BOOT or BOOT2 lines such as BOOT = cdrom:\SLUS_005.94;1, giving SLUS-00594.
        // serialTag likewise turns the tag "slus_005.94" into SLUS-00594.
        private val bootLine = Regex("""BOOT2?\s*=\s*cdrom0?:\\*([A-Z]{4})[_-](\d{3})\.?(\d{2})""", RegexOption.IGNORE_CASE)

        private fun serialOf(s: String): String? =
            serialTag.matchEntire(s.uppercase(Locale.ROOT))?.groupValues?.let { "${it[1]}-${it[2]}${it[3]}" }

        private fun le32(b: ByteArray, at: Int) =
            (b[at].toInt() and 0xff) or ((b[at + 1].toInt() and 0xff) shl 8) or ((b[at + 2].toInt() and 0xff) shl 16) or (b[at + 3].toInt() shl 24)

        /** The boot serial in SYSTEM.CNF of an ISO 9660 image with 2048- or 2352-byte sectors, e.g. SLUS-00594. */
        private fun discSerial(input: InputStream): String? {
            // Only the first 400 raw sectors are searched. readNBytes returns fewer bytes at the
            // end of the stream, and an offset past the buffer throws, which the caller's
            // runCatching turns into null.
            val head = input.readNBytes(400 * 2352)
            // Looks for the CD001 identifier of the ISO 9660 primary volume descriptor in sector
            // 16. It tries plain 2048-byte sectors first, then raw sectors whose data follows a
            // 24-byte header (Mode 2 Form 1) or a 16-byte header (Mode 1).
            val (size, skip) = listOf(2048 to 0, 2352 to 24, 2352 to 16).firstOrNull { (s, o) ->
                16 * s + o + 6 <= head.size && String(head, 16 * s + o + 1, 5, Charsets.ISO_8859_1) == "CD001"
            } ?: return null
            fun at(lba: Int) = lba * size + skip
            val pvd = at(16)
            // The root directory record sits at offset 156 of the descriptor, with its extent
            // sector at +2 and its byte length at +10, hence 158 and 166.
            val root = le32(head, pvd + 158)
            for (s in 0 until (le32(head, pvd + 166) + 2047) / 2048) {
                var p = at(root + s)
                val end = p + 2048
                while (p < end && head[p] != 0.toByte()) {
                    // The name starts at +33 and its length is at +32. startsWith also matches
                    // names that carry a version suffix, such as SYSTEM.CNF;1.
                    val name = String(head, p + 33, head[p + 32].toInt(), Charsets.ISO_8859_1)
                    if (name.uppercase(Locale.ROOT).startsWith("SYSTEM.CNF")) {
                        // The file's first sector is at +2 and its size at +10. At most 2048
                        // bytes, one sector, are read as text.
                        val text = String(head, at(le32(head, p + 2)), minOf(le32(head, p + 10), 2048), Charsets.ISO_8859_1)
                        return bootLine.find(text)?.groupValues?.let { "${it[1].uppercase(Locale.ROOT)}-${it[2]}${it[3]}" }
                    }
                    p += head[p].toInt() and 0xff
                }
            }
            return null
        }
    }
}
