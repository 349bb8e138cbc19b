/*
 * Manages the two memory card files under the app's files directory and publishes their state for
 * the UI. load() checks both files and writes the result into state. createFormatted, erase,
 * import and export each run through cardOp. cardOp marks the state busy, does the file work on
 * the IO dispatcher, logs the outcome, reloads the slots and then publishes either a done message
 * or an error. formattedCard builds the blank image that createFormatted writes.
 */
package com.selritix.ui.memorycards

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.selritix.i18n.I18n
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The two PS1 memory card slots, kept as filesDir/memcards/Mcd001.mcd and Mcd002.mcd. */
class MemoryCardViewModel(application: Application) : AndroidViewModel(application) {
    val state = mutableStateOf(MemoryCardUiState())
    /**
     * A getter, so the directory is resolved from the application on each use. Nothing creates it
     * until a write step calls mkdirs.
     */
    private val dir get() = File(getApplication<Application>().filesDir, "memcards")

    fun load() {
        val slots = (1..2).map { n ->
            val f = File(dir, "Mcd00$n.mcd")
            // A missing card is reported with size 0. File.lastModified also gives 0 for a path
            // that does not exist.
            MemoryCardSlot(n, f, f.isFile, if (f.isFile) f.length() else 0L, f.lastModified())
        }
        // Also clears loading, so the first call ends the initial loading state.
        state.value = state.value.copy(slots = slots, directory = dir.path, loading = false)
    }

    fun createFormatted(slot: MemoryCardSlot) = cardOp("memcard.created", slot) {
        // No other step creates the directory, so this is needed before the first write. An
        // existing card in the slot is overwritten.
        dir.mkdirs()
        slot.file.writeBytes(formattedCard())
    }

    /** The second erase step: the card file is deleted. */
    fun erase(slot: MemoryCardSlot) = cardOp("memcard.erased", slot) {
        // A card that is already absent counts as erased. Only a delete that fails raises an
        // error, with the file name as its text.
        if (slot.file.exists() && !slot.file.delete()) throw IOException(slot.file.name)
    }

    /** Copies a picked card image of exactly 128 KiB into [slot]. */
    fun import(slot: MemoryCardSlot, uri: Uri) = cardOp("memcard.imported", slot) {
        // The whole image is read into memory before the size check. A resolver that returns no
        // stream fails with the Uri as the message.
        val bytes = resolver().openInputStream(uri)?.use { it.readBytes() } ?: throw IOException(uri.toString())
        // Any other length is refused before the slot is touched. For example, a 131000-byte file
        // gives the badSize text with 131000 in place of %d.
        if (bytes.size != CARD_SIZE) throw IOException(I18n.get("memcard.badSize").replace("%d", bytes.size.toString()))
        dir.mkdirs()
        slot.file.writeBytes(bytes)
    }

    fun export(slot: MemoryCardSlot, uri: Uri) = cardOp("memcard.exported", slot) {
        // Mode "wt" opens the target for writing and truncates it, so a longer earlier file there
        // leaves no trailing bytes.
        val out = resolver().openOutputStream(uri, "wt") ?: throw IOException(uri.toString())
        // The slot file is read whole. If it is missing, the read throws and cardOp reports the
        // error.
        out.use { it.write(slot.file.readBytes()) }
    }

    fun dismissMessage() {
        state.value = state.value.copy(message = null, error = null)
    }

    private fun resolver() = getApplication<Application>().contentResolver

    /** Runs [block] off the main thread, then reloads the slots and reports [doneKey] or the failure. */
    private fun cardOp(doneKey: String, slot: MemoryCardSlot, block: () -> Unit) {
        // Set on the calling thread before the coroutine starts, so the previous outcome is
        // dropped and busy shows at once.
        state.value = state.value.copy(busy = true, error = null, message = null)
        viewModelScope.launch {
            // runCatching turns any exception from the block into a failed Result, so a failed
            // operation still reaches the reload and the busy reset below.
            val r = withContext(Dispatchers.IO) { runCatching(block) }
            val done = I18n.get(doneKey).replace("%d", slot.slot.toString())
            // Puts the exception's message in place of %s, or its toString when the message is
            // null.
            val failed = r.exceptionOrNull()?.let { I18n.get("memcard.error").replace("%s", it.message ?: it.toString()) }
            if (failed == null) onCardResult(done) else onCardMessage(failed)
            // Reloaded before busy clears, so the slot list already shows the change when actions
            // are enabled again.
            load()
            // Exactly one of message and error is set: the done text on success, the failure text
            // otherwise.
            state.value = state.value.copy(busy = false, message = done.takeIf { failed == null }, error = failed)
        }
    }

    companion object {
        private const val TAG = "MemoryCards"
        /**
         * 131072 bytes: the 1024 frames of 128 bytes that the formatter lays out and that import
         * requires.
         */
        const val CARD_SIZE = 128 * 1024

        /** Logs a failed card operation. */
        @JvmStatic
        fun onCardMessage(msg: String): Int = Log.w(TAG, msg)

        /** Logs a finished card operation. */
        @JvmStatic
        fun onCardResult(msg: String): Int = Log.i(TAG, msg)

        /**
         * A formatted PS1 card: 1024 frames of 128 bytes. Frame 0 and the write-test frame 63 hold "MC";
         * frames 1-15 are free directory entries (0xA0, next block 0xFFFF); frames 16-35 are empty
         * broken-sector entries; byte 127 of each frame is the XOR of bytes 0-126.
         */
        fun formattedCard(): ByteArray {
            val b = ByteArray(CARD_SIZE)
            // Writes the given leading bytes of frame i, then its checksum. Bytes not given stay
            // 0.
            fun frame(i: Int, vararg head: Int) {
                val o = i * 128
                head.forEachIndexed { k, v -> b[o + k] = v.toByte() }
                var x = 0
                // toInt sign-extends each byte, but toByte keeps only the low 8 bits, so the
                // result is the plain byte XOR. For frame 0, 'M' 0x4D xor 'C' 0x43 gives 0x0E.
                for (k in 0 until 127) x = x xor b[o + k].toInt()
                b[o + 127] = x.toByte()
            }
            frame(0, 'M'.code, 'C'.code)
            // Checksum example: 0xA0 xor 0xFF xor 0xFF = 0xA0.
            for (i in 1..15) frame(i, 0xA0, 0, 0, 0, 0, 0, 0, 0, 0xFF, 0xFF)
            // The six 0xFF bytes cancel in pairs, so these frames get checksum 0.
            for (i in 16..35) frame(i, 0xFF, 0xFF, 0xFF, 0xFF, 0, 0, 0, 0, 0xFF, 0xFF)
            frame(63, 'M'.code, 'C'.code)
            return b
        }
    }
}
