package com.selritix

import android.net.Uri

/**
 * One game of the library. [coverSerial] is the cover lookup key; [compatibility] is a rating
 * (0 = unknown) for the library's sort.
 */
data class GameInfo(
    val uri: Uri,
    val title: String,
    val serialNumber: String? = null,
    val mediaType: String = "",
    val coverSerial: String? = serialNumber,
    val compatibility: Int = 0,
) {
    /** Key of per-game settings and play time: the serial, else the file name. */
    val settingsKey: String?
        get() = serialNumber?.takeIf { it.isNotBlank() }
            ?: uri.lastPathSegment?.substringAfterLast('/')?.substringAfterLast(':')?.takeIf { it.isNotBlank() }
}
