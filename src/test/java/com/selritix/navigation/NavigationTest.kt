/*
 * Drives the drawer and the exit dialog through taps and keys, and checks the navigator's route
 * and the activity's finishing state.
 */
package com.selritix.navigation

import android.view.KeyEvent
import com.selritix.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NavigationTest : AppTest() {
    @Test
    fun drawerReachesEachRoute() {
        start()
        for (item in drawerItems.filter { it.destination != null }) {
            fromDrawer(item.titleKey)
            assertEquals(item.destination!!::class, UiNavigator.route.value::class)
            assertFalse(UiNavigator.drawerOpen.value)
            // Up to two Backs return a route to Home. Back is not sent at Home, where it would
            // open the exit dialog.
            repeat(2) { if (UiNavigator.route.value != AppRoute.Home) key(KeyEvent.KEYCODE_BACK) }
            assertEquals(AppRoute.Home, UiNavigator.route.value)
        }
    }

    @Test
    fun exitAsksFirst() {
        start()
        tap(t("games.toolbar.exit"))
        assertTrue(shown(t("games.exit.message")))
        tap(t("action.cancel"))
        assertFalse(shown(t("games.exit.message")) || activity.isFinishing)
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(shown(t("games.exit.message")))
        // With the exit dialog shown, gamepad A confirms it, so the activity finishes.
        key(KeyEvent.KEYCODE_BUTTON_A)
        assertTrue(activity.isFinishing)
    }
}
