package com.selritix.ui.settings

/**
 * The scope a PS1 Settings sheet edits: a specific game or the global scope.
 * [gameKey] is non-blank exactly when the sheet is in per-game mode.
 */
internal class Ps1SettingsScope(
    val gameKey: String?,
    val gameTitle: String?,
    val contextKey: String?,
    val contextTitle: String?,
) {
    /** A blank gameKey means global, as in Ps1SettingsStore. */
    val perGame: Boolean get() = !gameKey.isNullOrBlank()
}
