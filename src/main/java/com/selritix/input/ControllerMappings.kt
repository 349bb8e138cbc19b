/*
 * Reads and writes controller bindings and stick options in the shared prefs. An action's key is
 * the stored int, or its default when nothing is stored, and 0 leaves it unbound. Key routing
 * looks up actions by keycode, sends pad codes to PadRouter and handles hotkeys itself, while the
 * controller screen binds keys through captureNext and rebind.
 */
package com.selritix.input

import android.view.KeyEvent
import com.selritix.runtime.MainActivityRuntime

/**
 * Controller bindings: each [Action] has a default Android keycode, which prefs can rebind or
 * clear (0 = unbound). Pad actions send [Action.code] to the core; hotkeys have code 0.
 */
object ControllerMappings {
    /**
     * Binding keys are this prefix plus the enum name, e.g. "input.map.CROSS".
     */
    private const val KEY = "input.map."
    /**
     * Stick keys are this prefix, then "left." or "right.", then the option, e.g.
     * "input.stick.left.invertY".
     */
    private const val STICK = "input.stick."

    /** Set while the controller screen waits for a key: key routing hands the next key down here first and consumes it. */
    @Volatile
    var captureNext: ((Int) -> Unit)? = null

    /**
     * code is what PadRouter sends to the core; defaultKey is the Android keycode used until prefs
     * say otherwise, and a defaultKey of 0 starts unbound.
     */
    enum class Action(val code: Int, val defaultKey: Int) {
        CROSS(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_A),
        CIRCLE(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_B),
        SQUARE(KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_X),
        TRIANGLE(KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_Y),
        L1(KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_L1),
        R1(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_R1),
        L2(KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_L2),
        R2(KeyEvent.KEYCODE_BUTTON_R2, KeyEvent.KEYCODE_BUTTON_R2),
        L3(KeyEvent.KEYCODE_BUTTON_THUMBL, KeyEvent.KEYCODE_BUTTON_THUMBL),
        R3(KeyEvent.KEYCODE_BUTTON_THUMBR, KeyEvent.KEYCODE_BUTTON_THUMBR),
        SELECT(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_SELECT),
        START(KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_BUTTON_START),
        DPAD_UP(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP),
        DPAD_DOWN(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN),
        DPAD_LEFT(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT),
        DPAD_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT),

        /** Stick directions: analog codes, driven by stick axes rather than keys. */
        L_UP(1000, 0), L_RIGHT(1001, 0), L_DOWN(1002, 0), L_LEFT(1003, 0),
        R_UP(1004, 0), R_RIGHT(1005, 0), R_DOWN(1006, 0), R_LEFT(1007, 0),

        OPEN_MENU(0, KeyEvent.KEYCODE_BUTTON_MODE),
        SAVE_STATE(0, 0),
        LOAD_STATE(0, 0),
        FAST_FORWARD(0, 0),
        GYRO_RECENTER(0, 0);

        /**
         * True for OPEN_MENU through GYRO_RECENTER; PadRouter.send drops code 0, so these never
         * reach the core as buttons.
         */
        val isHotkey: Boolean get() = code == 0
    }

    /**
     * A stored 0 wins over the default, so a cleared action stays unbound instead of going back to
     * defaultKey.
     */
    fun keycodeFor(action: Action): Int = MainActivityRuntime.prefs.getInt(KEY + action.name, action.defaultKey)

    /** The action bound to [keycode], or null. */
    fun actionFor(keycode: Int): Action? =
        if (keycode == 0) null else Action.entries.firstOrNull { keycodeFor(it) == keycode }

    /** Binds [keycode] to [action]; another action holding that key loses it. */
    fun rebind(action: Action, keycode: Int) {
        // One editor holds every change and applies it once, so the freed actions and the new
        // binding land together. Example: binding R1's key to CROSS zeroes R1 first.
        val edit = MainActivityRuntime.prefs.edit()
        Action.entries.filter { it != action && keycodeFor(it) == keycode }.forEach { edit.putInt(KEY + it.name, 0) }
        edit.putInt(KEY + action.name, keycode).apply()
    }

    fun clear(action: Action) {
        // Stores 0 rather than removing the key, because a missing key would bring the default
        // back.
        MainActivityRuntime.prefs.edit().putInt(KEY + action.name, 0).apply()
    }

    private fun side(isLeft: Boolean) = if (isLeft) "left." else "right."

    fun stickSwapXY(isLeft: Boolean): Boolean = MainActivityRuntime.prefs.getBoolean(STICK + side(isLeft) + "swap", false)
    fun stickInvertX(isLeft: Boolean): Boolean = MainActivityRuntime.prefs.getBoolean(STICK + side(isLeft) + "invertX", false)
    fun stickInvertY(isLeft: Boolean): Boolean = MainActivityRuntime.prefs.getBoolean(STICK + side(isLeft) + "invertY", false)

    fun setStickSwapXY(isLeft: Boolean, on: Boolean) = putStick(isLeft, "swap", on)
    fun setStickInvertX(isLeft: Boolean, on: Boolean) = putStick(isLeft, "invertX", on)
    fun setStickInvertY(isLeft: Boolean, on: Boolean) = putStick(isLeft, "invertY", on)

    /**
     * Each toggle is written at once with apply, and the getters read prefs on every call, so a
     * change shows on the next read.
     */
    private fun putStick(isLeft: Boolean, what: String, on: Boolean) {
        MainActivityRuntime.prefs.edit().putBoolean(STICK + side(isLeft) + what, on).apply()
    }
}
