/*
 * Checks the library scan against real files, and that every text key used in the code exists in
 * the English table. The scan test covers cue and m3u grouping, skipping BIOS images, serials
 * taken from file names or from SYSTEM.CNF inside an ISO, sorted titles, the cache, and subfolders
 * counted only once a folder is listed as recursive.
 */
package com.selritix.data.library

import com.selritix.AppTest
import com.selritix.config.Ps1SettingsStore
import com.selritix.navigation.drawerItems
import com.selritix.ui.home.HomeSort
import com.selritix.ui.home.LibraryLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.util.Properties

class GameLibraryRepositoryTest : AppTest() {
    /** A 2048-byte-sector ISO 9660 image whose root holds SYSTEM.CNF with [boot]. */
    private fun iso(boot: String) = ByteArray(21 * 2048).also { b ->
        fun le(at: Int, v: Int) = (0..3).forEach { b[at + it] = (v shr 8 * it).toByte() }
        "\u0001CD001".toByteArray().copyInto(b, 16 * 2048)
        // The root directory record starts at byte 156 of the descriptor at sector 16. Byte 158
        // holds its extent, sector 18, and byte 166 its size, one sector. Only the little-endian
        // half of each both-endian field is written.
        le(16 * 2048 + 158, 18)
        le(16 * 2048 + 166, 2048)
        // The root directory at sector 18 holds one 46-byte record: 33 fixed bytes, the 12-byte
        // name and one pad byte.
        val r = 18 * 2048
        val name = "SYSTEM.CNF;1".toByteArray()
        b[r] = 46
        // The file's extent is sector 20, and its length is the BOOT text's length. That sector is
        // the last of the 21 allocated.
        le(r + 2, 20)
        le(r + 10, boot.length)
        b[r + 32] = name.size.toByte()
        name.copyInto(b, r + 33)
        boot.toByteArray().copyInto(b, 20 * 2048)
    }

    @Test
    fun scanLeavesOutTracksSheetsReferenceAndBiosImagesAndReadsSerials() {
        val dir = tmp.newFolder("lib")
        fun put(name: String, text: String) = File(dir, name).also { it.parentFile.mkdirs() }.writeText(text)
        // The cue names two track files, which must not appear as games of their own.
        put("Racer (USA).cue", "FILE \"Racer (USA) (Track 1).bin\" BINARY\n  TRACK 01 MODE2/2352\nFILE \"Racer (USA) (Track 2).bin\" BINARY\n")
        put("Racer (USA) (Track 1).bin", "")
        put("Racer (USA) (Track 2).bin", "")
        // The m3u lists two discs, which become one "Saga" entry.
        put("Saga.m3u", "# discs\nSaga (Disc 1).iso\nSaga (Disc 2).iso\n")
        put("Saga (Disc 1).iso", "")
        put("Saga (Disc 2).iso", "")
        // Underscores become spaces, and the bracketed slps_012.34 becomes the serial SLPS-01234.
        put("Odd_Title_[slps_012.34].img", "")
        put("sub/Deep (Japan).iso", "")
        File(dir, "scph5501.bin").writeBytes(ByteArray(512 * 1024))
        File(dir, "Plain (Europe).iso").writeBytes(iso("BOOT = cdrom:\\SCES_123.45;1\r\nTCB = 4\r\n"))
        val repo = GameLibraryRepository(app)
        val games = repo.scan(listOf(dir.path))
        // Titles are sorted, with region tags and extensions dropped. "Deep" is missing because
        // sub is not scanned yet.
        assertEquals(listOf("Odd Title", "Plain", "Racer", "Saga"), games.map { it.title })
        // Odd Title's serial comes from its name and Plain's from SYSTEM.CNF in the image. Racer's
        // and Saga's files are empty and have no serial in their names, so theirs are null.
        assertEquals(listOf("SLPS-01234", "SCES-12345", null, null), games.map { it.serialNumber })
        assertEquals(games, repo.loadCached().games)

        // Only once the folder is listed as recursive does the scan descend into sub.
        Ps1SettingsStore.update(app, null) { it.copy(recursiveFolders = listOf(dir.path)) }
        assertEquals("Deep", repo.scan(listOf(dir.path))[0].title)
    }

    @Test
    fun everyTextKeyTheCodeUsesIsInTheTable() {
        val table = Properties().apply { File("src/main/assets/i18n/en.properties").reader().use { load(it) } }
        // Matches str("key") and I18n.get("key") with literal keys only, leaving out templates
        // that contain '$'. Keys built at run time are added by hand below.
        val call = Regex("""\b(?:str|I18n\.get)\(\s*"([^"$]+)"\s*\)""")
        val used = File("src/main/java").walk().filter { it.extension in setOf("kt", "java") }
            .flatMap { f -> call.findAll(f.readText()).map { it.groupValues[1] } }.toSet() +
            LibraryLayout.entries.map { "games.layout.$it" } + HomeSort.entries.map { "games.sort.$it" } + drawerItems.map { it.titleKey }
        // The expected value is an empty list, so a failure prints the missing keys in sorted
        // order.
        assertEquals(emptyList<String>(), used.filterNot(table::containsKey).sorted())
    }
}
