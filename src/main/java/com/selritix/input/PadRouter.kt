/*
 * Merges presses from several sources into one state per pad code. It keeps a map from code to
 * source to value and pushes the merged state to the core on every change. stick splits two axes
 * into four direction codes.
 */
package com.selritix.input

import com.selritix.input.ControllerMappings.Action
import kr.co.iefriends.pcsx2.NativeApp

/**
 * Pad presses by source ("pad", "touch", "gyro", ...): a code stays pressed in the core while any
 * source holds it, with the highest analog value among them.
 */
object PadRouter {
    private val held = HashMap<Int, HashMap<String, Int>>()

    @Synchronized
    fun send(source: String, code: Int, pressed: Boolean, value: Int = 0) {
        // Hotkeys carry code 0, so they never reach the core.
        if (code == 0) return
        val bySource = held.getOrPut(code) { HashMap() }
        if (pressed) bySource[source] = value else bySource.remove(source)
        if (bySource.isEmpty()) held.remove(code)
        // Example: touch holds a code at 200 and pad at 0, so the core gets 200, pressed. Touch
        // lets go and the core gets 0, still pressed. When both let go it gets 0, released.
        runCatching { NativeApp.setPadButton(code, bySource.values.maxOrNull() ?: 0, bySource.isNotEmpty()) }
    }

    /**
     * Drives the four directions of a stick from [x] and [y] in -1..1 (0..255 each); a direction
     * counts as pressed from [digitalAt] on.
     */
    fun stick(source: String, isLeft: Boolean, x: Float, y: Float, digitalAt: Float = 0f) {
        val dirs = if (isLeft) listOf(Action.L_UP, Action.L_RIGHT, Action.L_DOWN, Action.L_LEFT)
        else listOf(Action.R_UP, Action.R_RIGHT, Action.R_DOWN, Action.R_LEFT)
        // The order matches dirs, and up is -y because Android's y grows downward. Example: with
        // x=0.5 and y=-1, UP gets 255 and RIGHT 127, while DOWN and LEFT are released. A value
        // below digitalAt is released too, so its analog level never reaches the core.
        listOf(-y, x, y, -x).forEachIndexed { i, v ->
            val a = v.coerceIn(0f, 1f)
            send(source, dirs[i].code, a > 0f && a >= digitalAt, (a * 255).toInt())
        }
    }

    @Synchronized
    fun isHeld(code: Int): Boolean = held.containsKey(code)

    /** Releases what [source] holds, e.g. when its controller goes away. */
    fun releaseSource(source: String) {
        synchronized(this) { held.filterValues { source in it }.keys.toList() }.forEach { send(source, it, false) }
    }

    /** Releases every code held by any source. */
    @Synchronized
    fun reset() {
        held.keys.forEach { runCatching { NativeApp.setPadButton(it, 0, false) } }
        held.clear()
    }
}
