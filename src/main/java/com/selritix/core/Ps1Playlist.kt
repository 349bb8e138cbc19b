/*
 * Turns an .m3u into disc entries, keeps the last swapped-in disc in observable state, and asks
 * the core to change discs. current finds a disc only when the path recorded by insert equals one
 * of the paths produced by discs.
 */
package com.selritix.core

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import java.io.File
import kr.co.iefriends.pcsx2.NativeApp

/** The discs of a multi-disc game booted from an .m3u playlist, and the one in the drive. */
object Ps1Playlist {
    data class Disc(val index: Int, val path: String, val label: String)

    /** Path of the disc last inserted; null until a swap. */
    val inserted = mutableStateOf<String?>(null)

    /** The playlist's discs (relative entries resolved beside it); empty for a single-disc game. */
    fun discs(gamePath: String): List<Disc> {
        if (!gamePath.endsWith(".m3u", ignoreCase = true)) return emptyList()
        /**
         * A file: Uri is reduced to its path, and a file that cannot be read gives no discs.
         */
        val file = File(if (gamePath.startsWith("file:")) Uri.parse(gamePath).path.orEmpty() else gamePath)
        val lines = runCatching { file.readLines() }.getOrDefault(emptyList())
            .map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        /**
         * The line "Game (Disc 2).cue" beside /g/game.m3u becomes /g/Game (Disc 2).cue with the
         * label "Game (Disc 2)". index counts only the lines that are kept.
         */
        return lines.mapIndexed { i, line ->
            val disc = File(line).takeIf { it.isAbsolute } ?: File(file.parentFile, line)
            Disc(i, disc.path, disc.nameWithoutExtension)
        }
    }

    /** The disc in the drive: the last one inserted, else the first. */
    fun current(discs: List<Disc>): Disc? = discs.firstOrNull { it.path == inserted.value } ?: discs.firstOrNull()

    /**
     * A changeDisc call that throws counts as false, and inserted changes only when the swap
     * succeeds.
     */
    fun insert(disc: Disc): Boolean =
        runCatching { NativeApp.changeDisc(disc.path) }.getOrDefault(false).also { if (it) inserted.value = disc.path }
}
