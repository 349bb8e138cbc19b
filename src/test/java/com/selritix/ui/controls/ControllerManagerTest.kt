/*
 * Covers the controller screen and ControllerMappings. Buttons and hotkeys are rebound by pressing
 * a key and then cleared. The new key must then drive the pad in a running game, seen through
 * NativeApp.isPadButtonPressed. Each key belongs to at most one action, so rebinding moves a key
 * away from its old action. Leaving the screen while it waits for a key must bind nothing.
 */
package com.selritix.ui.controls

import android.view.KeyEvent
import com.selritix.AppTest
import com.selritix.input.ControllerMappings
import com.selritix.input.ControllerMappings.Action
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import kr.co.iefriends.pcsx2.NativeApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ControllerManagerTest : AppTest() {
    private fun openControllers() {
        start()
        fromDrawer("pad.title")
    }

    /**
     * Opens capture for the action labelled [action], checks that the press-a-key prompt shows,
     * and sends [code] as the new key.
     */
    private fun rebind(action: String, code: Int) {
        tap(t(action))
        assertTrue(shown(t("pad.pressKey")))
        key(code)
    }

    /**
     * Opens the action's row and picks clear, leaving it with no key.
     */
    private fun clear(action: String) {
        tap(t(action))
        tap(t("pad.action.clear"))
    }

    @Test
    fun buttonAndHotkeyAreReboundAndClearedAndTheNewKeyDrivesThePad() {
        openControllers()
        rebind("pad.action.cross", KeyEvent.KEYCODE_Q)
        assertTrue(shown("Q"))
        clear("pad.action.circle")
        tap(t("pad.section.hotkeys"))
        rebind("pad.action.save_state", KeyEvent.KEYCODE_F5)
        assertTrue(shown("F5"))
        clear("pad.action.save_state")
        assertFalse(shown("F5"))
        // A cleared action reads back as keycode 0.
        assertEquals(0, ControllerMappings.keycodeFor(Action.SAVE_STATE))
        tap(t("action.back"))
        launch("Crash Test")
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q))
        // BUTTON_B must not press circle, whose binding was cleared.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B))
        idle()
        assertTrue(NativeApp.isPadButtonPressed(Action.CROSS.code))
        assertFalse(NativeApp.isPadButtonPressed(Action.CIRCLE.code))
        // After a full press of Q, cross no longer reads as held.
        key(KeyEvent.KEYCODE_Q)
        assertFalse(NativeApp.isPadButtonPressed(Action.CROSS.code))
    }

    @Test
    fun rebindingAKeyBoundElsewhereTakesItFromThatAction() {
        start()
        // Cross starts on BUTTON_A (see the last test), so giving BUTTON_A to OPEN_MENU leaves
        // cross at 0. OPEN_MENU's former key, BUTTON_MODE, then maps to no action.
        ControllerMappings.rebind(Action.OPEN_MENU, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(0, ControllerMappings.keycodeFor(Action.CROSS))
        assertEquals(Action.OPEN_MENU, ControllerMappings.actionFor(KeyEvent.KEYCODE_BUTTON_A))
        assertNull(ControllerMappings.actionFor(KeyEvent.KEYCODE_BUTTON_MODE))
        // Taking the key back sets OPEN_MENU to 0 rather than returning it to its old key.
        ControllerMappings.rebind(Action.CROSS, KeyEvent.KEYCODE_BUTTON_A)
        assertEquals(0, ControllerMappings.keycodeFor(Action.OPEN_MENU))
        assertEquals(Action.CROSS, ControllerMappings.actionFor(KeyEvent.KEYCODE_BUTTON_A))
    }

    @Test
    fun leavingWhileWaitingForAKeyBindsNothing() {
        openControllers()
        tap(t("pad.action.cross"))
        // Back ends key capture and leaves for Home, so the later BUTTON_X is not captured. Cross
        // keeps BUTTON_A and square keeps BUTTON_X.
        key(KeyEvent.KEYCODE_BACK)
        assertEquals(AppRoute.Home, UiNavigator.route.value)
        key(KeyEvent.KEYCODE_BUTTON_X)
        assertEquals(KeyEvent.KEYCODE_BUTTON_A, ControllerMappings.keycodeFor(Action.CROSS))
        assertEquals(KeyEvent.KEYCODE_BUTTON_X, ControllerMappings.keycodeFor(Action.SQUARE))
    }
}
