/*
 * Signs into the achievements account after a game has run once, then checks the account line, the
 * per-game summary, the unlocked and locked filters, and that logging out empties the list.
 * AchievementsService.unlock("SLUS-01234", 2) is set before the app starts, which is why #2 is the
 * only entry under the unlocked filter and the summary reads 1/6.
 */
package com.selritix.ui.achievements

import android.view.KeyEvent
import com.selritix.AppTest
import com.selritix.EmuState
import com.selritix.runtime.MainActivityRuntime
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import signin.AchievementsService

class AchievementsTest : AppTest() {
    /**
     * Taps the field labelled by [field] and types [text] as key events. Only lowercase a–z map
     * correctly, because each char becomes KEYCODE_A plus its distance from 'a' ('n' gives
     * KEYCODE_A + 13).
     */
    private fun type(field: String, text: String) {
        tap(t(field))
        text.forEach { key(KeyEvent.KEYCODE_A + (it - 'a')) }
    }

    @Test
    fun loginShowsTheAccountAndListFiltersNarrowItLogoutClearsIt() {
        AchievementsService.unlock("SLUS-01234", 2)
        start()
        launch("Crash Test")
        MainActivityRuntime.stop()
        // The drawer is used only after the runtime reports STOPPED, so the library is back on
        // screen.
        waitFor("the library") { MainActivityRuntime.eState.value == EmuState.STOPPED }
        fromDrawer("nav.achievements")
        tap(t("ra.login"))
        type("ralogin.username.label", "ann")
        type("ralogin.password.label", "pw")
        tap(t("action.ok"))
        waitFor("the list") { shown(t("ra.account").replace("%s", "ann")) && shown("SLUS-01234 #1") }
        assertTrue(shown("SLUS-01234 · 1/6") && shown("★"))
        tap(t("ach.filter.unlocked"))
        assertTrue(shown("SLUS-01234 #2"))
        assertFalse(shown("SLUS-01234 #1"))
        tap(t("ach.filter.locked"))
        assertTrue(shown("SLUS-01234 #1"))
        assertFalse(shown("SLUS-01234 #2"))
        tap(t("ra.account.logout"))
        assertTrue(shown(t("ra.loggedOut")))
        assertFalse(shown("SLUS-01234 #1"))
    }
}
