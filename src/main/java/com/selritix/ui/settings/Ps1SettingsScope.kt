package com.selritix.ui.settings

/**
 * The scope a PS1 Settings sheet edits: a specific game or the global scope.
 * [gameKey] is non-null exactly when the sheet is in per-game mode.
 */
internal class Ps1SettingsScope(
    val gameKey: String?,
    val gameTitle: String?,
    val contextKey: String?,
    val contextTitle: String?,
) {
    /**
     * An empty gameKey still counts as per-game; only null means global.
     */
    val perGame: Boolean get() = gameKey != null
}
