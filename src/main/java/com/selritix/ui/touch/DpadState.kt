/*
 * Immutable snapshot of which of the four directions are pressed.
 */
package com.selritix.ui.touch

internal data class DpadState(
    val up: Boolean = false,
    val down: Boolean = false,
    val left: Boolean = false,
    val right: Boolean = false,
) {
    fun any(): Boolean = up || down || left || right
}
