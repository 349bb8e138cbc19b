/*
 * Snapshot of one memory card slot's backing file.
 */
package com.selritix.ui.memorycards

import java.io.File

data class MemoryCardSlot(
    val slot: Int,
    val file: File,
    val exists: Boolean,
    val sizeBytes: Long,
    val modifiedAt: Long
) {
    /**
     * True only for an existing file of exactly CARD_SIZE bytes.
     */
    val isValidSize: Boolean get() = exists && sizeBytes == MemoryCardViewModel.CARD_SIZE.toLong()
}
