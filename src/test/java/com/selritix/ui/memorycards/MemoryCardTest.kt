/*
 * Works slot 1's memory card through the card screen: create a formatted card, export it through
 * the picker, erase it after confirmation, and import the export back byte for byte.
 * formattedCard() is checked on its own for size and frame layout. A file of the wrong size is
 * refused on import and leaves the card as it was.
 */
package com.selritix.ui.memorycards

import android.net.Uri
import com.selritix.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

class MemoryCardTest : AppTest() {
    /**
     * Slot 1's card file, which the screen lists as Mcd001.mcd.
     */
    private val card1 get() = File(app.filesDir, "memcards/Mcd001.mcd")

    private fun openSlot1() {
        start()
        fromDrawer("memcard.title")
        tap(t("memcard.slot").replace("%d", "1") + " · Mcd001.mcd")
    }

    /**
     * Waits for the result message [message] and closes it with OK.
     */
    private fun dismiss(message: String) {
        waitFor(message) { shown(message) }
        tap(t("action.ok"))
    }

    @Test
    fun cardIsCreatedExportedErasedAndImportedBack() {
        openSlot1()
        tap(t("memcard.createFormatted"))
        dismiss(t("memcard.created").replace("%d", "1"))
        val made = card1.readBytes()
        tap(t("action.export"))
        val out = tmp.newFile("backup.mcd")
        // Writing through a file Uri's descriptor needs java.io opened to Robolectric; a plain stream stands in.
        shadowOf(app.contentResolver).registerOutputStreamSupplier(Uri.fromFile(out)) { out.outputStream() }
        assertTrue(activity.answerActivityResult(Uri.fromFile(out)))
        dismiss(t("memcard.exported").replace("%d", "1"))
        assertArrayEquals(made, out.readBytes())
        tap(t("memcard.erase"))
        // Erase asks first; the file is still there until the confirm.
        assertTrue(card1.exists())
        confirm()
        dismiss(t("memcard.erased").replace("%d", "1"))
        assertFalse(card1.exists())
        assertTrue(shown(t("memcard.empty")))
        tap(t("action.import"))
        assertTrue(activity.answerActivityResult(Uri.fromFile(out)))
        dismiss(t("memcard.imported").replace("%d", "1"))
        assertArrayEquals(made, card1.readBytes())
    }

    @Test
    fun formattedCardIsA128KiBCardWithValidFrames() {
        // 131072 bytes (128 KiB) starting with "MC". In the first 64 frames of 128 bytes, frame 63
        // repeats frame 0 and each frame's bytes XOR to zero. Frames 1–15 start with 0xA0, and
        // frames 16–35 start with 0xFF, which reads as -1 from a signed byte.
        val b = MemoryCardViewModel.formattedCard()
        assertEquals(131072, b.size)
        assertEquals("MC", String(b, 0, 2))
        assertArrayEquals(b.copyOfRange(0, 128), b.copyOfRange(63 * 128, 64 * 128))
        for (f in 0..63) assertEquals("frame $f", 0, (0 until 128).fold(0) { x, k -> x xor b[f * 128 + k].toInt() } and 0xFF)
        for (f in 1..15) assertEquals(0xA0, b[f * 128].toInt() and 0xFF)
        for (f in 16..35) assertEquals(-1, b[f * 128].toInt())
    }

    @Test
    fun importOfAWrongSizedFileIsRejectedAndKeepsTheCard() {
        card1.parentFile!!.mkdirs()
        card1.writeBytes(MemoryCardViewModel.formattedCard())
        openSlot1()
        tap(t("action.import"))
        // 3904 bytes is not the 131072 a card needs. The error embeds memcard.badSize with that
        // size, and the card on disk stays the formatted one.
        val bad = tmp.newFile("save.gme").apply { writeBytes(ByteArray(3904)) }
        assertTrue(activity.answerActivityResult(Uri.fromFile(bad)))
        dismiss(t("memcard.error").replace("%s", t("memcard.badSize").replace("%d", "3904")))
        assertArrayEquals(MemoryCardViewModel.formattedCard(), card1.readBytes())
    }
}
