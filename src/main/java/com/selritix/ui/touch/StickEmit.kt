/*
 * Turns touch stick positions into four per-direction pad values and sends them through PadRouter
 * under one source name. computeStickEmit quantises a position, and applyStickDiff sends only the
 * directions that changed. releaseStick diffs against an all-zero StickEmit, so every held
 * direction goes out as released. Callers keep the last StickEmit themselves and pass it back as
 * prev.
 */
package com.selritix.ui.touch

import com.selritix.input.ControllerMappings.Action
import com.selritix.input.PadRouter
import kotlin.math.hypot
import kotlin.math.roundToInt

private const val SOURCE = "touch"
private const val DEAD_ZONE = 0.15f
private const val LEVELS = 16

/** A stick's four directions as pad values 0..255, in [LEVELS] steps; 0 = released. */
data class StickEmit(val up: Int = 0, val down: Int = 0, val left: Int = 0, val right: Int = 0) {
    fun any(): Boolean = up > 0 || down > 0 || left > 0 || right > 0
}

/** The pad codes of one stick's four directions. */
data class StickCodes(val up: Int, val down: Int, val left: Int, val right: Int) {
    companion object {
        val LEFT = StickCodes(Action.L_UP.code, Action.L_DOWN.code, Action.L_LEFT.code, Action.L_RIGHT.code)
        val RIGHT = StickCodes(Action.R_UP.code, Action.R_DOWN.code, Action.R_LEFT.code, Action.R_RIGHT.code)
        fun of(isLeft: Boolean) = if (isLeft) LEFT else RIGHT
    }
}

/**
 * Touch → pad for a digital button (at half pressure while PRESSURE is held); the pad keeps it held
 * while any other source also holds it.
 */
fun sendDigital(keycode: Int, pressed: Boolean) =
    PadRouter.send(SOURCE, keycode, pressed, if (TouchControls.pressure.value) 128 else 0)

/** Maps a stick position ([nx], [ny] in -1..1, y down) to quantised directions, with a dead zone. */
@Suppress("UNUSED_PARAMETER")
fun computeStickEmit(nx: Float, ny: Float, isLeft: Boolean): StickEmit {
    // Inside the dead-zone circle every direction reads 0; for example (0.1, 0.1) has a length of
    // about 0.14.
    if (hypot(nx, ny) < DEAD_ZONE) return StickEmit()
    // Negative inputs clamp to 0, so only one of each opposite pair is non-zero. Example: 0.5
    // gives 8 levels, and 8 * 255 / 16 = 127 by integer division; 1 gives 255; 0.03 rounds to 0.
    fun q(v: Float) = (v.coerceIn(0f, 1f) * LEVELS).roundToInt() * 255 / LEVELS
    return StickEmit(up = q(-ny), down = q(ny), left = q(-nx), right = q(nx))
}

/** Sends only the directions whose value changed from [prev] to [next]. */
fun applyStickDiff(codes: StickCodes, prev: StickEmit, next: StickEmit) {
    // The pressed flag is whether the new value is above 0, and the value itself goes along as the
    // pressure.
    fun send(code: Int, a: Int, b: Int) { if (a != b) PadRouter.send(SOURCE, code, b > 0, b) }
    send(codes.up, prev.up, next.up)
    send(codes.down, prev.down, next.down)
    send(codes.left, prev.left, next.left)
    send(codes.right, prev.right, next.right)
}

/** Releases every direction [emit] holds. */
fun releaseStick(codes: StickCodes, emit: StickEmit) = applyStickDiff(codes, emit, StickEmit())

/** Rounds a position fraction to the nearest grid line of [gridPx] over [extentPx], within 0..1. */
fun snapFracToGrid(frac: Float, extentPx: Float, gridPx: Float): Float {
    // A zero or negative extent or grid leaves the fraction as it is.
    if (extentPx <= 0f || gridPx <= 0f) return frac
    // Example: 0.53 over 1000 px with a 40 px grid is 13.25 lines, which rounds to 13 and gives
    // 0.52.
    return ((frac * extentPx / gridPx).roundToInt() * gridPx / extentPx).coerceIn(0f, 1f)
}
