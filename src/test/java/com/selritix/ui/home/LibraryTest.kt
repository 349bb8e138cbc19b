/*
 * Covers the game library: both games show in every layout, the search keyboard narrows the list,
 * and a recently-played sort puts a played game first. A refresh picks up a file added to the
 * games folder, and a gamepad changes the sort and launches the selected game. Row order is
 * compared through the top edges of on-screen text bounds.
 */
package com.selritix.ui.home

import android.view.KeyEvent
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.runtime.MainActivityRuntime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class LibraryTest : AppTest() {
    /**
     * Top y of the bounds of the node showing [text]; a smaller value means a higher row.
     */
    private fun top(text: String) = activity.composeView!!.boundsOf(text)!!.top
    private fun both() = shown("Crash Test") && shown("Another Game")

    @Test
    fun showsEveryGameInGridListAndShelf() {
        start()
        waitFor("the games") { both() }
        // Tapping the Grid control switches it to show List, then tapping List shows Shelf; both
        // games stay listed in each.
        tap(t("games.layout.Grid"))
        assertTrue(shown(t("games.layout.List")) && both() && shown("SLUS-01234 · BIN"))
        tap(t("games.layout.List"))
        assertTrue(shown(t("games.layout.Shelf")) && both())
    }

    @Test
    fun searchNarrowsTheList() {
        start()
        tap(t("games.toolbar.search"))
        // ⌨ opens the library keyboard and each letter is its own key. ✓ hides the keyboard and
        // keeps the filter, and ✕ clears it.
        tap("⌨")
        "cr".forEach { tap(it.toString()) }
        assertTrue(shown("Crash Test") && !shown("Another Game"))
        tap("✓")
        assertFalse(LibraryKeyboard.visible.value)
        assertTrue(shown("Crash Test") && !shown("Another Game"))
        tap("✕")
        assertTrue(both())
    }

    @Test
    fun tappedGameLaunchesAndRecentlyPlayedSortPutsItFirst() {
        // The List layout is set before start so rows can be ordered by their vertical position.
        app.getSharedPreferences("selritix", 0).edit().putString("library.layout", "List").commit()
        start()
        waitFor("the games") { both() }
        // Before anything is played, the SLES-55555 row sits above SLUS-01234.
        assertTrue(top("SLES-55555 · ISO") < top("SLUS-01234 · BIN"))
        launch("Crash Test")
        MainActivityRuntime.stop()
        // The clear-all control exists only once something has been played.
        waitFor("the library") { shown(t("games.recent.clearAll")) }
        tap(t("games.sort.RecentlyPlayed"))
        tap(t("games.recent.clearAll"))
        assertFalse(shown(t("games.recent.clearAll")))
        // Even after clear-all hides its control, the played game stays above the other.
        assertTrue(top("SLUS-01234 · BIN") < top("SLES-55555 · ISO"))
    }

    @Test
    fun refreshPicksUpAnAddedFile() {
        start()
        waitFor("the games") { both() }
        // The added file's name carries its serial in brackets, and the test expects the game
        // listed as New Disc.
        File(games, "New Disc (Japan) [SLPS-00001].iso").writeText("x")
        tap(t("games.toolbar.more"))
        tap(t("games.refresh"))
        waitFor("the new game") { shown("New Disc") }
    }

    @Test
    fun gamepadSortsMovesAndLaunchesTheSelectedGame() {
        start()
        waitFor("the games") { both() }
        // R1 switches the sort, which is saved as RecentlyPlayed under library.sort. Two D-pad
        // rights and A then launch Crash Test.
        pad(KeyEvent.KEYCODE_BUTTON_R1)
        assertEquals("RecentlyPlayed", MainActivityRuntime.prefs.getString("library.sort", null))
        repeat(2) { pad(KeyEvent.KEYCODE_DPAD_RIGHT) }
        pad(KeyEvent.KEYCODE_BUTTON_A)
        waitFor("the game") { MainActivityRuntime.currentGame.value?.title == "Crash Test" }
    }
}
