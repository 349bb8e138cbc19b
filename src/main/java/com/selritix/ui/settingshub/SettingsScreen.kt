/*
 * Shows the settings hub: a scrolling rail of category rows on the left and the chosen category's
 * page on the right. It covers the global scope when game is null and one game otherwise.
 * SettingsViewModel owns the selected category and the optional PS1 sheet, and rail clicks,
 * controller tabbing and the reset button all go through it. sectionsFor filters the fixed
 * SettingsSections list by scope, and that one filtered list drives both the rail and controller
 * tabbing. While shown, the screen puts back and tab handlers on the shared SettingsControllerNav
 * and removes only its own when disposed.
 */
package com.selritix.ui.settingshub

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.GameInfo
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.SettingsCategory
import com.selritix.ui.common.GlobalConfirm
import com.selritix.ui.settings.AppTab
import com.selritix.ui.settings.GraphicsPage
import com.selritix.ui.settings.InfoTab
import com.selritix.ui.settings.OverlayTab
import com.selritix.ui.settings.PadTab
import com.selritix.ui.settings.Ps1SettingsScope
import com.selritix.ui.settings.Ps1SettingsScreen
import com.selritix.ui.settings.SettingsControllerNav
import com.selritix.ui.settings.SkinsPage
import com.selritix.ui.settings.controllerFocusable

/** The rail, in order; Info only for a game, the global-only entries only without one. */
internal val SettingsSections = listOf(
    SettingsSection(SettingsCategory.General, "⚙"),
    SettingsSection(SettingsCategory.Info, "ℹ"),
    SettingsSection(SettingsCategory.Performance, "⚡"),
    SettingsSection(SettingsCategory.Graphics, "▣"),
    SettingsSection(SettingsCategory.Audio, "♪"),
    SettingsSection(SettingsCategory.Bios, "◉"),
    SettingsSection(SettingsCategory.MemoryCards, "▤"),
    SettingsSection(SettingsCategory.Controls, "✚"),
    SettingsSection(SettingsCategory.Hotkeys, "⌘"),
    SettingsSection(SettingsCategory.Network, "⇅"),
    SettingsSection(SettingsCategory.OnScreen, "◎"),
    SettingsSection(SettingsCategory.Skins, "◐"),
    SettingsSection(SettingsCategory.Advanced, "⋯"),
    SettingsSection(SettingsCategory.Patches, "✎"),
    SettingsSection(SettingsCategory.About, "?"),
)

/**
 * Categories hidden when a game is given; Info follows the reverse rule and appears only with a
 * game, so the two scopes never show the same rail.
 */
private val GlobalOnly = setOf(
    SettingsCategory.General, SettingsCategory.MemoryCards, SettingsCategory.Controls, SettingsCategory.Hotkeys,
    SettingsCategory.Network, SettingsCategory.OnScreen, SettingsCategory.About,
)

/**
 * The filter keeps rail order. Null gives 14 of the 15 sections, all but Info. A game gives the 8
 * outside GlobalOnly: Info, Performance, Graphics, Audio, Bios, Skins, Advanced and Patches.
 */
internal fun sectionsFor(game: GameInfo?): List<SettingsSection> = SettingsSections.filter {
    if (game == null) it.category != SettingsCategory.Info else it.category !in GlobalOnly
}

/** Settings for the global scope, or for [game]: a rail of categories and the page of the chosen one. */
@Composable
fun SettingsScreen(
    initialCategory: SettingsCategory,
    game: GameInfo?,
    onBack: () -> Unit,
    onAbout: () -> Unit,
) {
    // One view model per opening, so a screen fading out keeps its own page.
    val vm: SettingsViewModel = viewModel(key = "settings:$initialCategory:${game?.uri}")
    // The keyed remember runs load on the first composition and again only when initialCategory or
    // game changes. Plain recompositions do not run it, so a category picked later is not reset to
    // the initial one.
    remember(initialCategory, game) { vm.load(initialCategory, game) }
    // Reading both states here means any change to the page state or the sheet recomposes the
    // whole screen.
    val ui = vm.uiState.value
    val sheet = vm.ps1Sheet.value
    if (sheet != null) {
        Ps1SettingsScreen(
            scope = game?.let { Ps1SettingsScope(it.settingsKey, it.title, null, null) },
            onBack = { vm.ps1Sheet.value = null },
            initialTab = sheet,
        )
        // Returning early skips the DisposableEffect and SideEffect below, so the effect leaves
        // composition and its onDispose drops this screen's handlers while the sheet is open.
        // Clearing ps1Sheet brings the rail back and registers them again.
        return
    }
    val sections = sectionsFor(game)
    // About is never stored as the selected category through this path; onAbout is called instead.
    val open = { c: SettingsCategory -> if (c == SettingsCategory.About) onAbout() else vm.selectCategory(c) }
    DisposableEffect(ui.category, game) {
        SettingsControllerNav.begin("settings:${ui.category}:${game?.settingsKey}")
        // Moves by d along the filtered sections. With game null and Graphics selected (index 2),
        // d = 1 opens Audio and d = -1 opens Performance. Past either end getOrNull gives null and
        // nothing happens. A step that lands on About is ignored rather than calling onAbout.
        val tab = { d: Int ->
            val i = sections.indexOfFirst { it.category == ui.category }
            sections.getOrNull(i + d)?.let { if (it.category != SettingsCategory.About) open(it.category) }
            Unit
        }
        // The handlers live on the shared SettingsControllerNav object, so whichever screen
        // registered last owns them until it is disposed.
        SettingsControllerNav.onBack = onBack
        SettingsControllerNav.onTab = tab
        onDispose {
            // A screen that came in meanwhile keeps its own handlers.
            if (SettingsControllerNav.onBack === onBack) SettingsControllerNav.onBack = null
            if (SettingsControllerNav.onTab === tab) SettingsControllerNav.onTab = null
        }
    }
    val c = MaterialTheme.colorScheme
    Row(Modifier.fillMaxSize().background(c.background)) {
        // The rail and the page each keep their own scroll state, so scrolling one leaves the
        // other in place. The rail is a fixed 190 dp wide and the page takes the remaining width
        // through weight.
        Column(Modifier.width(190.dp).fillMaxHeight().verticalScroll(rememberScrollState()).padding(8.dp)) {
            TextButton(onClick = onBack) { Text("←  " + str("settings.title"), fontSize = 18.sp) }
            sections.forEach { s ->
                val on = s.category == ui.category
                // clip comes before background and clickable, so both the highlight and the press
                // ripple stay inside the 14 dp rounded shape.
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 2.dp).clip(RoundedCornerShape(14.dp))
                        .background(if (on) c.primaryContainer else c.background)
                        .clickable { open(s.category) }.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(s.glyph, Modifier.width(28.dp), color = c.primary, fontSize = 18.sp)
                    // The row label and the page title both build their key from the enum
                    // constant's name, so renaming a SettingsCategory constant needs matching
                    // settings.category strings.
                    Text(str("settings.category.${s.category.name}"), color = if (on) c.onPrimaryContainer else c.onSurface)
                }
            }
        }
        Column(Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    str("settings.category.${ui.category.name}") + (game?.let { " · " + it.title } ?: ""),
                    Modifier.weight(1f), fontSize = 22.sp, fontWeight = FontWeight.SemiBold, color = c.onSurface,
                )
                // The reset button appears only for categories with resettable settings. perGame,
                // taken from game != null, only picks which confirm message is shown.
                if (categoryHasResettableSettings(ui.category)) {
                    val ask = { askReset(vm, ui.category, game != null) }
                    TextButton(onClick = ask, modifier = Modifier.controllerFocusable("settings:reset", onClick = ask)) {
                        Text(str("settings.reset"))
                    }
                }
            }
            SettingsPage(vm, ui.category, game)
        }
    }
    // Runs after every successful composition, whereas begin above runs only when the effect's
    // keys change.
    SideEffect { SettingsControllerNav.end() }
}

/**
 * Nothing is reset until the user confirms, and dismissing does nothing. String.replace swaps
 * every %s in the title for the localized category name.
 */
private fun askReset(vm: SettingsViewModel, category: SettingsCategory, perGame: Boolean) {
    GlobalConfirm.ask(
        title = I18n.get("settings.reset.title").replace("%s", I18n.get("settings.category.${category.name}")),
        message = I18n.get(if (perGame) "settings.reset.game" else "settings.reset.global"),
        confirmText = I18n.get("settings.reset"),
        destructive = true,
        onDismiss = {},
        onConfirm = { vm.resetCurrentScope(category) },
    )
}

@Composable
private fun SettingsPage(vm: SettingsViewModel, category: SettingsCategory, game: GameInfo?) {
    // A category added to SettingsCategory needs a branch here and an entry in SettingsSections
    // before the rail can reach it.
    when (category) {
        SettingsCategory.General -> AppTab()
        SettingsCategory.Info -> game?.let { InfoTab(it) }
        SettingsCategory.Performance -> PerformancePage()
        SettingsCategory.Graphics -> GraphicsPage()
        // Audio renders Ps1SheetLink with the view model and the Audio tab. Whenever vm.ps1Sheet
        // is non-null, the whole screen gives way to Ps1SettingsScreen, as handled at the top of
        // SettingsScreen.
        SettingsCategory.Audio -> Ps1SheetLink(vm, com.selritix.ui.settings.Ps1Tab.Audio)
        SettingsCategory.Bios -> BiosPage(vm, game)
        SettingsCategory.MemoryCards -> MemoryCardsPage()
        SettingsCategory.Controls -> PadTab()
        SettingsCategory.Hotkeys -> HotkeysPage()
        SettingsCategory.Network -> NetworkPage()
        SettingsCategory.OnScreen -> OverlayTab()
        SettingsCategory.Skins -> SkinsPage(game)
        SettingsCategory.Advanced -> AdvancedPage(vm)
        SettingsCategory.Patches -> PatchesPage()
        // There is no page for About, since open sends it to onAbout instead of selecting it.
        SettingsCategory.About -> Unit
    }
}
