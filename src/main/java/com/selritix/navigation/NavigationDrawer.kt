/*
 * Draws the side drawer from drawerItems and runs the exit confirmation. Shared state drives it:
 * UiNavigator.drawerOpen shows or hides the drawer, drawerFocus marks the row the gamepad points
 * at, and exitAsked shows the exit question. A tapped row goes through openDrawerItem, which
 * closes the drawer before navigating or running the row's action. The exit row only sets
 * exitAsked; ExitDialog, built on ModalPanel, then either clears it or calls exitApp.
 */
package com.selritix.navigation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.ArmsLogo
import com.selritix.ui.friends.FriendsGlyphWithBadge

/**
 * These small label composables wrap localized strings so they can be passed as slots to
 * ExitDialog; the RowScope receivers match the TextButton content type.
 */
@Composable
internal fun RowScope.toolbarExitLabel() {
    Text(str("games.toolbar.exit"))
}

@Composable
internal fun exitDialogTitle() {
    Text(str("games.exit.title"))
}

@Composable
internal fun RowScope.cancelButtonLabel() {
    Text(str("action.cancel"))
}

@Composable
internal fun exitDialogMessage() {
    Text(str("games.exit.message"))
}

/** Set by the exit buttons (and the back key on the library); shows the exit question. */
internal val exitAsked = mutableStateOf(false)

/**
 * List order is the on-screen order, and each entry's index is what drawerFocus is compared
 * against. The exit entry has no destination, so it is never marked selected.
 */
internal val drawerItems = listOf(
    DrawerItem("nav.library", "▦", AppRoute.Home),
    DrawerItem("nav.settings", "⚙", AppRoute.Settings()),
    DrawerItem("nav.bios", "◉", AppRoute.BiosManager()),
    DrawerItem("memcard.title", "▤", AppRoute.MemoryCardManager),
    DrawerItem("nav.saves", "⬒", AppRoute.SaveManager),
    DrawerItem("pad.title", "✚", AppRoute.ControllerManager),
    DrawerItem("cheats.title", "✱", AppRoute.PatchManager),
    DrawerItem("nav.achievements", "★", AppRoute.Achievements),
    DrawerItem("news.title", "✉", AppRoute.News),
    DrawerItem("friends.title", "☺", AppRoute.Friends, friendsBadge = true),
    DrawerItem("nav.language", "A", AppRoute.Language),
    DrawerItem("nav.about", "ⓘ", AppRoute.About),
    DrawerItem("games.toolbar.exit", "⏻", onAction = { exitAsked.value = true }),
)

/** Drawer slide-in: it enters from beyond the left edge. */
fun drawerEnterOffset(width: Int): Int = -width

/** Drawer slide-out: it leaves past the left edge. */
fun drawerExitOffset(width: Int): Int = -width

/** The side drawer over the current route, opened through UiNavigator.drawerOpen. */
@Composable
internal fun NavigationDrawer() {
    // Read once so the scrim and the sliding panel use the same open state.
    val open = UiNavigator.drawerOpen.value
    if (open) {
        // A translucent black scrim over the route screen; with no indication it shows no ripple,
        // and tapping anywhere outside the panel closes the drawer.
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).clickable(null, null) { UiNavigator.drawerOpen.value = false })
    }
    // The offset functions receive the drawer's full width in pixels, so the panel starts and ends
    // exactly one width past the left edge; for an 840 px wide panel the offset is -840.
    AnimatedVisibility(open, enter = slideInHorizontally(initialOffsetX = ::drawerEnterOffset), exit = slideOutHorizontally(targetOffsetX = ::drawerExitOffset)) {
        Surface(Modifier.fillMaxHeight().width(280.dp), color = MaterialTheme.colorScheme.surface) {
            // Scrolling keeps all 13 entries reachable on short screens.
            Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical = 12.dp)) {
                ArmsLogo(Modifier.padding(16.dp), true)
                // The index lets each row compare itself with drawerFocus.
                drawerItems.forEachIndexed { i, item -> DrawerRow(i, item) }
            }
        }
    }
    // On the library the question is drawn by HomeScreen.
    if (exitAsked.value && UiNavigator.route.value != AppRoute.Home) {
        // Slots go title, message, confirm label, cancel label, matching ExitDialog's parameter
        // order.
        ExitDialog({ exitDialogTitle() }, { exitDialogMessage() }, { toolbarExitLabel() }, { cancelButtonLabel() })
    }
}

/** The drawer entry the gamepad points at. */
internal val drawerFocus = mutableIntStateOf(0)

/** Closes the drawer and runs [item]: its action, else its route. */
internal fun openDrawerItem(item: DrawerItem) {
    // The drawer closes first whatever the item does. Because the invoked action returns Unit
    // rather than null, the elvis branch runs only when onAction is null: the exit row runs its
    // action, while the library row navigates to Home.
    UiNavigator.drawerOpen.value = false
    item.onAction?.invoke() ?: item.destination?.let(UiNavigator::navigate)
}

@Composable
private fun DrawerRow(index: Int, item: DrawerItem) {
    // Route classes are compared, not values, so a Settings route with any category or game still
    // marks the settings row as selected, and a BiosManager route for any game marks the BIOS row.
    val selected = item.destination != null && item.destination::class == UiNavigator.route.value::class
    // An explicit iconTint overrides the selection colour; none of the listed items set one.
    val tint = item.iconTint ?: if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    val focused = drawerFocus.intValue == index
    Row(
        Modifier.fillMaxWidth().clickable { openDrawerItem(item) }
            .background(MaterialTheme.colorScheme.primary.copy(alpha = if (focused) 0.28f else if (selected) 0.14f else 0f))
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(32.dp)) {
            // The friends row draws the badge glyph in place of its text glyph, at the same tint.
            if (item.friendsBadge) FriendsGlyphWithBadge(tint, 20.dp) else Text(item.glyph, color = tint, fontSize = 18.sp)
        }
        Text(str(item.titleKey), color = tint)
    }
}

/** A centred panel over a dimmed screen; tapping outside dismisses it. */
@Composable
internal fun ModalPanel(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The full-screen dimmed layer takes every tap outside the panel and sends it to onDismiss.
    Box(
        Modifier.fillMaxSize().background(Color(0x99000000)).clickable(null, null, onClick = onDismiss),
        contentAlignment = Alignment.Center,
    ) {
        Surface(
            Modifier.widthIn(max = 440.dp).padding(24.dp).clickable(null, null) {},
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp), content = content)
        }
    }
}

/** Answers the exit question with yes: finishes the activity. */
internal fun exitApp() {
    // The question is cleared before finishing; if no activity instance is set, only the dialog
    // closes.
    exitAsked.value = false
    MainActivityRuntime.instance?.finish()
}

/** The exit question ([exitAsked]); confirming finishes the activity. */
@Composable
internal fun ExitDialog(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    confirm: @Composable RowScope.() -> Unit,
    cancel: @Composable RowScope.() -> Unit,
) {
    // Cancel and a tap outside the panel share this handler, so both simply hide the question.
    val dismiss = { exitAsked.value = false }
    ModalPanel(dismiss) {
        // The title slot is drawn in the theme's titleLarge style; the message keeps the
        // surrounding style.
        ProvideTextStyle(MaterialTheme.typography.titleLarge, title)
        message()
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = dismiss, content = cancel)
            // Confirming goes through exitApp, which clears exitAsked and finishes the activity.
            TextButton(onClick = ::exitApp, content = confirm)
        }
    }
}
