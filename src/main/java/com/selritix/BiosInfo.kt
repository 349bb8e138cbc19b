/*
 * Identifies a BIOS image from its bytes, and only images of exactly 512 KiB or 4 MiB qualify.
 * read first searches the whole image, read as Latin-1 text, for a PS1-style version banner.
 * Failing that, romVer walks a table of 16-byte directory entries that starts at the RESET name to
 * find ROMVER's data, and the region letter and version are cut from that text. An image of the
 * right size with neither banner nor ROMVER gets empty region and version.
 */
package com.selritix

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * What a BIOS image tells about itself: its [size] in bytes, the [region] (NTSC-U, NTSC-J, PAL ...)
 * and the ROM [version]; both are "" when the image does not say.
 */
data class BiosInfo(val size: Long, val region: String, val version: String) {
    companion object {
        private const val PS1_SIZE = 512L * 1024
        private const val PS2_SIZE = 4L * 1024 * 1024
        private val ps1Version = Regex("""System ROM Version (\d+\.\d+) \d\d/\d\d/\d\d ([AEJ])""")

        fun isBiosSize(size: Long) = size == PS1_SIZE || size == PS2_SIZE

        /** Null when [file] is not a file of a BIOS size. */
        fun read(file: File): BiosInfo? =
            if (file.isFile && isBiosSize(file.length())) runCatching { read(file.readBytes()) }.getOrNull() else null

        fun read(bytes: ByteArray): BiosInfo? {
            val size = bytes.size.toLong()
            if (!isBiosSize(size)) return null
            // ISO-8859-1 maps each byte to one char, so string indices equal byte offsets and
            // romVer can use the same index on text and bytes.
            val text = String(bytes, Charsets.ISO_8859_1)
            ps1Version.find(text)?.let { return BiosInfo(size, region(it.groupValues[2][0]), it.groupValues[1]) }
            val ver = romVer(bytes, text) ?: return BiosInfo(size, "", "")
            // Characters 0-1 and 2-3 of the ROMVER text form the version, with the major part
            // parsed to drop its leading zero (digits 0230 give 2.30); character 4 is the region
            // letter.
            return BiosInfo(size, region(ver[4]), "${ver.substring(0, 2).toInt()}.${ver.substring(2, 4)}")
        }

        private fun region(c: Char) = when (c) {
            'A' -> "NTSC-U"
            'E' -> "PAL"
            'J', 'H' -> "NTSC-J"
            'C' -> "NTSC-C"
            else -> ""
        }

        /** The ROMVER entry of a PS2-sized image ("0160EC20010704"): walks the ROM directory after RESET. */
        private fun romVer(b: ByteArray, text: String): String? {
            var entry = text.indexOf("RESET\u0000")
            if (entry < 0) return null
            var offset = 0
            // The walk stops at an entry whose first byte is zero, or when a whole 16-byte entry
            // no longer fits.
            while (entry + 16 <= b.size && b[entry] != 0.toByte()) {
                // Each entry's data size is a little-endian int at byte 12 of the entry.
                val size = ByteBuffer.wrap(b, entry + 12, 4).order(ByteOrder.LITTLE_ENDIAN).int
                if (text.startsWith("ROMVER\u0000", entry)) {
                    return text.substring(offset, minOf(offset + 14, text.length)).takeIf { Regex("""\d{4}[A-Z]{2}\d{8}""").matches(it) }
                }
                // Data offsets advance by the size rounded up to 16, for example (20 + 15) and
                // 15.inv() = 32.
                offset += (size + 15) and 15.inv()
                entry += 16
            }
            return null
        }
    }
}
