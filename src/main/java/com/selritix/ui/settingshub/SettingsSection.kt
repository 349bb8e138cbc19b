package com.selritix.ui.settingshub

import com.selritix.navigation.SettingsCategory

/**
 * Pairs a settings category with its glyph.
 */
internal data class SettingsSection(
    val category: SettingsCategory,
    val glyph: String
)
