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
import unnamed.k93

@Composable
internal fun k93.toolbarExitLabel() {
    Text(str("games.toolbar.exit"))
}

@Composable
internal fun exitDialogTitle() {
    Text(str("games.exit.title"))
}

@Composable
internal fun k93.cancelButtonLabel() {
    Text(str("action.cancel"))
}

@Composable
internal fun exitDialogMessage() {
    Text(str("games.exit.message"))
}

/** Set by the drawer's exit item; shows the exit confirmation. */
internal val exitAsked = mutableStateOf(false)

internal val drawerItems = listOf(
    DrawerItem("nav.library", "▦", AppRoute.Home),
    DrawerItem("nav.settings", "⚙", AppRoute.Settings()),
    DrawerItem("nav.bios", "◉", AppRoute.BiosManager()),
    DrawerItem("nav.memoryCards", "▤", AppRoute.MemoryCardManager),
    DrawerItem("nav.saves", "⬒", AppRoute.SaveManager),
    DrawerItem("nav.controllers", "✚", AppRoute.ControllerManager),
    DrawerItem("nav.cheats", "✱", AppRoute.PatchManager),
    DrawerItem("nav.achievements", "★", AppRoute.Achievements),
    DrawerItem("nav.news", "✉", AppRoute.News),
    DrawerItem("nav.friends", "☺", AppRoute.Friends, friendsBadge = true),
    DrawerItem("nav.language", "A", AppRoute.Language),
    DrawerItem("nav.about", "ⓘ", AppRoute.About),
    DrawerItem("games.toolbar.exit", "⏻", onAction = { exitAsked.value = true }),
)

/** Drawer slide-in: it enters from beyond the left edge. */
fun onDrawerIndex(width: Int): Int = -width

/** Drawer slide-out: it leaves past the left edge. */
fun onDrawerItem(width: Int): Int = -width

/** The side drawer over the current route, opened through UiNavigator.drawerOpen. */
@Composable
internal fun NavigationDrawer() {
    val open = UiNavigator.drawerOpen.value
    if (open) {
        Box(Modifier.fillMaxSize().background(Color(0x66000000)).clickable(null, null) { UiNavigator.drawerOpen.value = false })
    }
    AnimatedVisibility(open, enter = slideInHorizontally(initialOffsetX = ::onDrawerIndex), exit = slideOutHorizontally(targetOffsetX = ::onDrawerItem)) {
        Surface(Modifier.fillMaxHeight().width(280.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(vertical = 12.dp)) {
                ArmsLogo(Modifier.padding(16.dp), true)
                drawerItems.forEach { item -> DrawerRow(item) }
            }
        }
    }
    if (exitAsked.value) {
        ExitDialog({ exitDialogTitle() }, { exitDialogMessage() }, { toolbarExitLabel() }, { cancelButtonLabel() }) { exitAsked.value = false }
    }
}

@Composable
private fun DrawerRow(item: DrawerItem) {
    val selected = item.destination != null && item.destination::class == UiNavigator.route.value::class
    val tint = item.iconTint ?: if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface
    Row(
        Modifier.fillMaxWidth().clickable {
            UiNavigator.drawerOpen.value = false
            item.onAction?.invoke() ?: item.destination?.let(UiNavigator::navigate)
        }.background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.14f) else Color.Transparent)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.width(32.dp)) {
            if (item.friendsBadge) FriendsGlyphWithBadge(tint, 20.dp) else Text(item.glyph, color = tint, fontSize = 18.sp)
        }
        Text(str(item.titleKey), color = tint)
    }
}

/** A centred panel over a dimmed screen; tapping outside dismisses it. */
@Composable
internal fun ModalPanel(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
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

/** Asks before leaving the app; confirming finishes the activity. */
@Composable
internal fun ExitDialog(
    title: @Composable () -> Unit,
    message: @Composable () -> Unit,
    confirm: @Composable RowScope.() -> Unit,
    cancel: @Composable RowScope.() -> Unit,
    onDismiss: () -> Unit,
) {
    ModalPanel(onDismiss) {
        ProvideTextStyle(MaterialTheme.typography.titleLarge, title)
        message()
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onDismiss, content = cancel)
            TextButton(onClick = { onDismiss(); MainActivityRuntime.instance?.finish() }, content = confirm)
        }
    }
}
