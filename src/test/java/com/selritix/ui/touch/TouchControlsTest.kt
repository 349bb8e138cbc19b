/*
 * Drives the touch overlay of a running game with MotionEvents sent to the activity and checks
 * each result on the native pad through NativeApp.isPadButtonPressed. It also tests the stick,
 * grid-snap and JSON helpers directly, without the UI. The helpers w and h give the ComposeView
 * size in px, and at turns a button's normalized layout position into px for those events.
 * TouchControls settings are global and outlive a test, so each test that changes them restores
 * them in a finally block, and @After leaves edit mode.
 */
package com.selritix.ui.touch

import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.activity.compose.composeView
import com.selritix.AppTest
import com.selritix.EmuState
import com.selritix.input.ControllerMappings.Action
import com.selritix.input.PadRouter
import com.selritix.runtime.MainActivityRuntime
import kr.co.iefriends.pcsx2.NativeApp
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import kotlin.math.roundToInt

class TouchControlsTest : AppTest() {
    /**
     * Read on every call, so the size follows the view after a relayout; the view must exist, so
     * each test calls start() before using these helpers.
     */
    private val w get() = activity.composeView!!.width.toFloat()
    private val h get() = activity.composeView!!.height.toFloat()
    private fun cfg(id: TouchButtonId) = TouchControls.layout.buttons.first { it.id == id }
    /**
     * Scales normalized layout coordinates to px: normX 0.8 on a view 1000 px wide gives x 800.
     */
    private fun at(id: TouchButtonId) = cfg(id).let { it.normX * w to it.normY * h }
    private fun pressed(a: Action) = NativeApp.isPadButtonPressed(a.code)

    /** Puts a finger down at [from], moves it to [to], runs [held] and lifts it. */
    /** Presses at [from], moves to [to] and runs [held] before lifting; with [settle] false [held] runs right after the move. */
    private fun hold(from: Pair<Float, Float>, to: Pair<Float, Float> = from, settle: Boolean = true, held: () -> Unit) {
        // One down time serves the whole gesture, since every event of a single touch carries the
        // time its finger went down.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, p: Pair<Float, Float>) =
            activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, p.first, p.second, 0)).also { if (settle) idle(40) }
        send(MotionEvent.ACTION_DOWN, from)
        // When to equals from, no move is sent, so hold(p) is a plain tap.
        if (to != from) send(MotionEvent.ACTION_MOVE, to)
        held()
        send(MotionEvent.ACTION_UP, to)
    }

    @After
    fun leaveEditMode() { TouchControls.editMode.value = false }

    @Test
    fun buttonMacroStickAndSwipeReachThePadAndAreReleased() {
        start()
        TouchControls.setMacro(TouchButtonId.MACRO1, listOf(Action.CROSS.code, Action.R1.code))
        TouchControls.updateButton(TouchButtonId.MACRO1) { it.copy(enabled = true) }
        TouchControls.set(TouchControls.gestureEnabled, true)
        TouchControls.set(TouchControls.gestureSwipeUp, Action.TRIANGLE.code)
        try {
            launch("Crash Test")
            // CIRCLE is checked too, so a CROSS press must press CROSS alone.
            hold(at(TouchButtonId.CROSS)) { assertTrue(pressed(Action.CROSS) && !pressed(Action.CIRCLE)) }
            assertFalse(pressed(Action.CROSS))
            // A macro button presses every code set for it at once and releases them all when the
            // finger lifts.
            hold(at(TouchButtonId.MACRO1)) { assertTrue(pressed(Action.CROSS) && pressed(Action.R1)) }
            assertFalse(pressed(Action.CROSS) || pressed(Action.R1))
            val (sx, sy) = at(TouchButtonId.L_STICK)
            // A drag 60 px to the right of the stick centre, with no vertical part, gives right
            // and not up.
            hold(sx to sy, sx + 60 to sy) { assertTrue(pressed(Action.L_RIGHT) && !pressed(Action.L_UP)) }
            assertFalse(pressed(Action.L_RIGHT))
            var seen = false
            // The swipe's press lasts 40 ms of real time, so it is watched from the move on.
            hold(w / 2 to h * 0.7f, w / 2 to h * 0.4f, settle = false) {
                // Takes at most 200 samples, each 1 ms of real sleep followed by a drain of the
                // main looper, and stops at the first sample that sees TRIANGLE down.
                repeat(200) { if (!seen) { seen = pressed(Action.TRIANGLE); Thread.sleep(1); shadowOf(Looper.getMainLooper()).idle() } }
            }
            idle()
            assertTrue("the swipe up presses its button", seen)
            waitFor("the swipe's release") { !pressed(Action.TRIANGLE) }
            // TRIANGLE is now held from the pad side, with the same code the swipe sends.
            PadRouter.send("pad", Action.TRIANGLE.code, true)
            hold(w / 2 to h * 0.7f, w / 2 to h * 0.4f) {}
            // Waits in real time past the swipe's 40 ms press, so its release has already run when
            // the button is checked.
            Thread.sleep(100)
            assertTrue("a swipe leaves held what the pad holds", pressed(Action.TRIANGLE))
            TouchControls.set(TouchControls.gestureDoubleTap, Action.CIRCLE.code)
            TouchControls.set(TouchControls.gestureDoubleTapHold, true)
            idle()
            // Two taps at the same place make the double tap; in hold mode the button stays down
            // after the second lift.
            repeat(2) { hold(w / 2 to h * 0.7f) {} }
            assertTrue("a double tap in hold mode latches its button", pressed(Action.CIRCLE))
            TouchControls.set(TouchControls.gestureEnabled, false)
            idle()
            assertFalse("turning gestures off releases the latched button", pressed(Action.CIRCLE))
        } finally {
            // These settings are global, so they are restored even when an assertion fails; the
            // last line releases the pad TRIANGLE pressed above.
            TouchControls.set(TouchControls.gestureEnabled, false)
            TouchControls.set(TouchControls.gestureSwipeUp, 0)
            TouchControls.set(TouchControls.gestureDoubleTap, 0)
            TouchControls.set(TouchControls.gestureDoubleTapHold, false)
            PadRouter.send("pad", Action.TRIANGLE.code, false)
        }
    }

    @Test
    fun editModeMovesAButtonOntoTheGridAndTheLayoutIsKept() {
        start()
        launch("Crash Test")
        // The back key comes first, then the controls tab and its edit button are tapped to enter
        // edit mode.
        key(KeyEvent.KEYCODE_BACK)
        tap(t("tab.controls"))
        tap(t("touch.edit"))
        val before = cfg(TouchButtonId.CROSS)
        val (x, y) = at(TouchButtonId.CROSS)
        // Drags CROSS in two moves: first 37 px left and 23 px up, then 77 px left and 33 px up of
        // its centre.
        touch(x, y, x - 37 to y - 23, x - 77 to y - 33)
        val moved = cfg(TouchButtonId.CROSS)
        // The grid step in px is a 24th of the width, e.g. 100 px on a 2400 px view, and both x
        // and y use it.
        val grid = w / 24
        assertTrue(moved.normX < before.normX && moved.normY < before.normY)
        // The moved position in px, divided by the step, must be a whole number to within 1e-3,
        // which means it was snapped to the grid.
        assertEquals((moved.normX * w / grid).roundToInt().toFloat(), moved.normX * w / grid, 1e-3f)
        assertEquals((moved.normY * h / grid).roundToInt().toFloat(), moved.normY * h / grid, 1e-3f)
        tap(t("touch.edit.done"))
        waitFor("the game to run on") { MainActivityRuntime.eState.value == EmuState.RUNNING }
        MainActivityRuntime.stop()
        waitFor("the VM to stop") { !NativeApp.hasActiveVM() }
        // The in-memory profiles are set to the default layout during the restart, so CROSS can
        // match the moved config afterwards only if the layout saved by edit mode is read back.
        restart { TouchControls.profiles.value = listOf(TouchControls.profile.copy(layout = TouchLayout.default())) }
        assertEquals(moved, cfg(TouchButtonId.CROSS))
    }

    @Test
    fun overlayHidesAfterTheSetDelayAndShowsAgainOnTouch() {
        start()
        TouchControls.set(TouchControls.autoHideSeconds, 2)
        try {
            launch("Crash Test")
            touch(w / 2, h / 2)
            idle(1100)
            assertTrue(TouchControls.visible.value)
            idle(300)
            assertFalse(TouchControls.visible.value)
            // While the overlay is hidden, a press on CROSS sends nothing to the pad, yet it makes
            // the overlay visible again.
            hold(at(TouchButtonId.CROSS)) { assertFalse("a hidden button sends nothing", pressed(Action.CROSS)) }
            assertTrue(TouchControls.visible.value)
        } finally {
            TouchControls.set(TouchControls.autoHideSeconds, 0)
        }
    }

    @Test
    fun stickEmitHasADeadZoneAndPointsTheRightWay() {
        // A deflection of 0.1 on each axis lies inside the dead zone and emits nothing.
        assertEquals(StickEmit(), computeStickEmit(0.1f, -0.1f, true))
        assertEquals(StickEmit(right = 255), computeStickEmit(1f, 0f, true))
        // Negative y points up, because screen y grows downward.
        assertEquals(StickEmit(up = 255), computeStickEmit(0f, -1f, false))
        // Half a deflection gives 127 of 255 on each axis it touches: x -0.5 is left and y 0.5 is
        // down.
        assertEquals(StickEmit(down = 127, left = 127), computeStickEmit(-0.5f, 0.5f, true))
    }

    @Test
    fun stickDiffSendsOnlyWhatChanged() {
        // L_UP is pressed straight on the native pad, so the test can see that the diff leaves it
        // alone.
        NativeApp.setPadButton(Action.L_UP.code, 0, true)
        try {
            // Only right changes, from 0 to 255, so only L_RIGHT is sent; up is 0 both before and
            // after, and L_UP stays as it was.
            applyStickDiff(StickCodes.LEFT, StickEmit(), StickEmit(right = 255))
            assertTrue(pressed(Action.L_RIGHT) && pressed(Action.L_UP))
            releaseStick(StickCodes.LEFT, StickEmit(right = 255))
            assertFalse(pressed(Action.L_RIGHT))
            assertTrue("an unchanged direction is not sent", pressed(Action.L_UP))
        } finally {
            NativeApp.setPadButton(Action.L_UP.code, 0, false)
            PadRouter.reset()
        }
    }

    @Test
    fun snapStaysOnTheGridWithinTheScreen() {
        // 520 px is nearest to 500 on a 100 px grid, and 500 is 0.5 of 1000.
        assertEquals(0.5f, snapFracToGrid(0.52f, 1000f, 100f), 1e-6f)
        // 1000 px is 2.5 steps of 400 px; the expected result is 1, the screen edge.
        assertEquals(1f, snapFracToGrid(1f, 1000f, 400f), 0f)
        // A negative fraction is held at 0.
        assertEquals(0f, snapFracToGrid(-0.2f, 1000f, 100f), 0f)
        // A screen size of 0 returns the fraction unchanged.
        assertEquals(0.37f, snapFracToGrid(0.37f, 0f, 100f), 0f)
    }

    @Test
    fun layoutJsonRoundTripsAndGainsMissingDefaults() {
        // The reversed order and a CROSS that is both moved and disabled check that order and
        // every field survive toJson and fromJson.
        val moved = TouchLayout(TouchLayout.default().buttons.reversed().map { if (it.id == TouchButtonId.CROSS) it.copy(normX = 0.3f, enabled = false) else it })
        assertEquals(moved, TouchLayout.fromJson(moved.toJson()))
        val profile = TouchProfile("P", moved, TouchLayout.defaultPortrait())
        assertEquals(profile, TouchProfile.fromJson(profile.toJson()))
        // A profile without a portrait layout reads back with none.
        assertEquals(profile.copy(portraitLayout = null), TouchProfile.fromJson(profile.copy(portraitLayout = null).toJson()))
        val cross = TouchButtonCfg(TouchButtonId.CROSS, 0.2f, 0.3f, 40f)
        // The saved layout holds an unknown id, one valid CROSS and an entry that is not an
        // object.
        val saved = JSONObject().put("buttons", JSONArray().put(JSONObject().put("id", "NOPE")).put(cross.toJson()).put(3))
        val merged = TouchLayout.fromJson(saved, portrait = true).buttons
        // The unknown and malformed entries are dropped, the saved CROSS comes first, and every
        // other button is filled in from the portrait defaults in their order.
        assertEquals(listOf(cross) + TouchLayout.defaultPortrait().buttons.filter { it.id != TouchButtonId.CROSS }, merged)
        assertEquals(TouchButtonId.entries.toSet(), merged.map { it.id }.toSet())
        // An empty object yields the default layout.
        assertEquals(TouchLayout.default(), TouchLayout.fromJson(JSONObject()))
    }
}
