/*
 * Hub screen state: the selected category and the game being configured, or null for global
 * settings.
 */
package com.selritix.ui.settingshub

import com.selritix.GameInfo
import com.selritix.navigation.SettingsCategory

data class SettingsUiState(
    val category: SettingsCategory = SettingsCategory.General,
    val game: GameInfo? = null
)
