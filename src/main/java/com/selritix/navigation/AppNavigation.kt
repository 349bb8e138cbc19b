/*
 * Shows the onboarding flow until setup is complete, then the screen for the current route with
 * the side drawer layered on top. AppNavigation reads the setup flag and the current route from
 * UiNavigator, and AppRouteContent turns each route into its screen. Each screen gets callbacks
 * that call back into UiNavigator, mostly to return home, so screens change routes without knowing
 * about one another.
 */
package com.selritix.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.about.AboutScreen
import com.selritix.ui.achievements.AchievementsScreen
import com.selritix.ui.bios.BiosManagerScreen
import com.selritix.ui.cheats.Ps1CheatsScreen
import com.selritix.ui.controls.ControllerManagerScreen
import com.selritix.ui.friends.FriendsScreen
import com.selritix.ui.home.HomeScreen
import com.selritix.ui.language.LanguageScreen
import com.selritix.ui.memorycards.MemoryCardScreen
import com.selritix.ui.news.NewsScreen
import com.selritix.ui.onboarding.OnboardingScreen
import com.selritix.ui.saves.SaveManagerScreen
import com.selritix.ui.settingshub.SettingsScreen

/** The library front end: setup until it is complete, then the current route under the drawer. */
@Composable
fun AppNavigation() {
    // Returning here means neither the drawer nor any route screen is composed until setup is
    // complete.
    if (!MainActivityRuntime.setupComplete.value) {
        OnboardingScreen()
        return
    }
    // Children of the Box are stacked in order, so the drawer composed after the animated content
    // lies over the current screen.
    Box(Modifier.fillMaxSize()) {
        // When the route changes to a value unequal to the current one, the old and new screens
        // cross-fade instead of switching at once.
        AnimatedContent(UiNavigator.route.value, transitionSpec = { fadeIn() togetherWith fadeOut() }) { route ->
            AppRouteContent(this, route)
        }
        NavigationDrawer()
    }
}

@Composable
fun AppRouteContent(scope: AnimatedContentScope, route: AppRoute) {
    when (route) {
        // The library button opens the drawer rather than a route; continuing with a game opens
        // Settings for that game in its default category.
        AppRoute.Home -> HomeScreen(
            onOpenLibrary = { UiNavigator.drawerOpen.value = true },
            onContinue = { info -> UiNavigator.navigate(AppRoute.Settings(game = info)) },
        )
        is AppRoute.Settings -> SettingsScreen(
            initialCategory = route.category,
            game = route.game,
            onBack = UiNavigator::home,
            onAbout = { UiNavigator.navigate(AppRoute.About) },
        )
        is AppRoute.BiosManager -> BiosManagerScreen(onBack = UiNavigator::home, game = route.game)
        // These screens only leave by going back to the library through UiNavigator.home.
        AppRoute.MemoryCardManager -> MemoryCardScreen(onBack = UiNavigator::home)
        AppRoute.SaveManager -> SaveManagerScreen(onBack = UiNavigator::home)
        AppRoute.ControllerManager -> ControllerManagerScreen(onBack = UiNavigator::home)
        AppRoute.PatchManager -> Ps1CheatsScreen(onBack = UiNavigator::home)
        AppRoute.Achievements -> AchievementsScreen(onBack = UiNavigator::home)
        // Leaving the language screen returns to the general settings page
        AppRoute.Language -> LanguageScreen(
            onBack = { UiNavigator.navigate(AppRoute.Settings(SettingsCategory.General)) },
        )
        AppRoute.News -> NewsScreen(onBack = UiNavigator::home)
        AppRoute.Friends -> FriendsScreen(onBack = UiNavigator::home)
        AppRoute.About -> AboutScreen(onBack = UiNavigator::home)
    }
}
