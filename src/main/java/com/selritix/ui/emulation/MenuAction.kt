package com.selritix.ui.emulation

import unnamed.AccentColor

/**
 * Equality and hashing compare all five fields; accent may be null.
 */
internal data class MenuAction(
    val title: String,
    val detail: String,
    val glyph: String,
    val accent: AccentColor?,
    val action: () -> Unit,
)
