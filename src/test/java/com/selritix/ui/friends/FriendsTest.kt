/*
 * Connects the friends screen, checks the names and status labels it lists, and disconnects. While
 * connected, FriendsService.presence must follow the running game's title and return to null once
 * the game stops.
 */
package com.selritix.ui.friends

import com.selritix.AppTest
import com.selritix.DiscordPresence
import com.selritix.runtime.MainActivityRuntime
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import signin.FriendsService

class FriendsTest : AppTest() {
    /**
     * Opens the friends screen, taps connect, and waits until a known friend's name is listed.
     */
    private fun connect() {
        fromDrawer("friends.title")
        tap(t("friends.connect"))
        waitFor("the friends") { shown("Aki") }
    }

    @Test
    fun friendsConnectListAndDisconnect() {
        start()
        connect()
        assertTrue(shown("Cole") && shown("Away") && shown("Bea") && shown(t("friends.offline")) && shown(t("friends.idle")))
        tap(t("friends.disconnect"))
        assertTrue(shown(t("friends.connect")))
        // Disconnecting hides the list and clears FriendsService.connected as well.
        assertFalse(shown("Aki") || FriendsService.connected)
    }

    @Test
    fun presenceShowsTheRunningGameAndClearsWhenItStops() {
        start()
        connect()
        tap(t("action.back"))
        launch("Crash Test")
        waitFor("the presence") { FriendsService.presence == "Crash Test" }
        MainActivityRuntime.stop()
        // Presence is cleared only after the game stops, and the library toolbar must be back
        // before the drawer is used.
        waitFor("the presence to clear") { FriendsService.presence == null && shown(t("games.toolbar.menu")) }
        fromDrawer("friends.title")
        assertTrue(shown(t("friends.idle")))
        // Ends the connection opened through friends.connect.
        DiscordPresence.disconnect()
    }
}
