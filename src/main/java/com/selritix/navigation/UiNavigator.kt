/*
 * Holds navigation as Compose state, so screens that read route recompose when it changes; home is
 * simply navigate to Home.
 */
package com.selritix.navigation

import androidx.compose.runtime.mutableStateOf

/** The current route and the drawer flag; navigating closes the drawer. */
object UiNavigator {
    val route = mutableStateOf<AppRoute>(AppRoute.Home)
    val drawerOpen = mutableStateOf(false)

    fun navigate(to: AppRoute) {
        drawerOpen.value = false
        route.value = to
    }

    fun home() = navigate(AppRoute.Home)
}
