/*
 * Lists the routes as a sealed hierarchy, so a when over AppRoute can be exhaustive. Settings
 * opens on General unless told otherwise, and Settings and BiosManager can carry a game.
 */
package com.selritix.navigation

import com.selritix.GameInfo

/** The screens AppNavigation switches between. */
sealed class AppRoute {
    data object Home : AppRoute()
    data class Settings(val category: SettingsCategory = SettingsCategory.General, val game: GameInfo? = null) : AppRoute()
    data class BiosManager(val game: GameInfo? = null) : AppRoute()
    data object MemoryCardManager : AppRoute()
    data object SaveManager : AppRoute()
    data object ControllerManager : AppRoute()
    data object PatchManager : AppRoute()
    data object Achievements : AppRoute()
    data object Language : AppRoute()
    data object News : AppRoute()
    data object Friends : AppRoute()
    data object About : AppRoute()
}
