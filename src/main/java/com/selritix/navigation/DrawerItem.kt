/*
 * Describes one drawer row: title key, glyph or badge, and either a route or an action.
 */
package com.selritix.navigation

import androidx.compose.ui.graphics.Color

internal data class DrawerItem(
    val titleKey: String,
    val glyph: String,
    val destination: AppRoute? = null,
    val iconRes: Int? = null,
    val iconTint: Color? = null,
    val onAction: (() -> Unit)? = null,
    val friendsBadge: Boolean = false,
)
