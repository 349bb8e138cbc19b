/*
 * Remembers which key began a held hotkey, so that key's release or a device loss reports the
 * action exactly once; hold replaces any earlier action on the same key.
 */
package com.selritix.input

/**
 * Hotkeys that act while held: each held [Action] is tied to the key holding it and reported
 * when that key (or its device) lets go.
 */
object ControllerHoldTracker {
    enum class Action { MENU, FAST_FORWARD }

    private val held = HashMap<Int, Action>()

    @Synchronized
    fun hold(keycode: Int, action: Action) {
        held[keycode] = action
    }

    /** Reports the action [keycode] held, if any; true when there was one. */
    fun release(keycode: Int, report: (Action) -> Unit): Boolean {
        val action = synchronized(this) { held.remove(keycode) } ?: return false
        report(action)
        return true
    }

    /** Reports every held action, e.g. when a controller goes away. */
    fun releaseAll(report: (Action) -> Unit) {
        // Takes a snapshot and clears under the lock, so report runs unlocked and each action is
        // reported once.
        val all = synchronized(this) { held.values.toList().also { held.clear() } }
        all.forEach(report)
    }
}
