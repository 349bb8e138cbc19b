package com.selritix.navigation

import unnamed.x30

/**
 * destination and onAction both default to null, so an item may set either.
 */
internal data class DrawerItem(
    val titleKey: String,
    val glyph: String,
    val destination: AppRoute? = null,
    val iconRes: Int? = null,
    val iconTint: x30? = null,
    val onAction: (() -> Unit)? = null,
    val friendsBadge: Boolean = false,
)
