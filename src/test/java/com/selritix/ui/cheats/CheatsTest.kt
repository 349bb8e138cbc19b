/*
 * Loads a cheat file through the document picker and lists each cheat with its codes. It switches
 * cheats on globally and one by one, and checks that Ps1SettingsStore keeps exactly those choices.
 * Picking a second file replaces the list. A plain parser test pins down how parseCheats groups
 * lines.
 */
package com.selritix.ui.cheats

import android.net.Uri
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.config.Ps1SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CheatsTest : AppTest() {
    /** Taps the switch at the end of the row that shows [text]. */
    private fun toggle(text: String) {
        val v = activity.composeView!!
        // The y value is the bottom edge of the row text's bounds.
        touch(v.width - 42f, v.boundsOf(text)!!.bottom)
    }

    @Test
    fun cheatsOfAFileAreListedAndTheEnabledOnesKept() {
        // Both a [name] line and a #name line start a cheat. Max Money's two codes are expected in
        // one row, joined by two spaces.
        val file = tmp.newFile("game.cht").apply { writeText("[Infinite HP]\n80012345 03E7\n\n#Max Money\n8001AAAA FFFF\n8001AAAC 0098\n") }
        start()
        fromDrawer("cheats.title")
        tap(t("cheats.choose"))
        assertTrue(activity.answerActivityResult(Uri.fromFile(file)))
        idle()
        assertTrue(shown("Infinite HP") && shown("80012345 03E7") && shown("8001AAAA FFFF  8001AAAC 0098"))
        toggle(t("cheats.enabled"))
        toggle("Max Money")
        // Loading the store right after the toggles shows that each switch is saved at once.
        // cheatsEnabledCodes holds the names of the cheats that are on, not their codes.
        val kept = Ps1SettingsStore.load(app, null)
        assertTrue(kept.cheatsEnabled)
        assertEquals(listOf("Max Money"), kept.cheatsEnabledCodes)
        tap(t("cheats.choose"))
        assertTrue(activity.answerActivityResult(Uri.fromFile(tmp.newFile("other.cht").apply { writeText("[Moon Jump]\n80020000 0001\n") })))
        idle()
        assertTrue("the list follows the new pick", shown("Moon Jump") && !shown("Infinite HP"))
    }

    @Test
    fun parsingGroupsCodesUnderTheirCheatAndDropsCodesBeforeTheFirst() {
        // CRLF endings are handled, the code before any header is dropped, and "[ Speed ]" is
        // trimmed to "Speed".
        val cheats = parseCheats("D0000000 1111\r\n[ Speed ]\r\n30000000 0002\r\n\r\n#Jump\r\n30000004 0001\r\n30000008 0001\r\n")
        assertEquals(listOf("Speed", "Jump"), cheats.map { it.name })
        assertEquals(listOf("30000000 0002"), cheats[0].codes)
        assertEquals(listOf("30000004 0001", "30000008 0001"), cheats[1].codes)
    }
}
