/*
 * Holds one menu entry's text, glyph, optional accent colour and callback.
 */
package com.selritix.ui.emulation

import androidx.compose.ui.graphics.Color

internal data class MenuAction(
    val title: String,
    val detail: String,
    val glyph: String,
    val accent: Color?,
    val action: () -> Unit,
)
