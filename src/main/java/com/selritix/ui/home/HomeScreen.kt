/*
 * Composes the game library from HomeViewModel's state: a background picture or wave, a toolbar
 * placed above or below, and one lazy grid that holds the search field, sort chips, the recently
 * played row and the games in the chosen layout. Effects keep the view model in step with the
 * library folders, the rescan counter and play times. They also hand the toolbar actions and
 * search visibility to HomeInputController, so gamepad input acts on what is drawn. The game menu,
 * the more panel, the exit dialog and the on-screen keyboard are drawn after the main column
 * inside the same Box, so they sit on top of it.
 */
package com.selritix.ui.home

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.GameInfo
import com.selritix.PlayTime
import com.selritix.core.Ps1Library
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.ExitDialog
import com.selritix.navigation.ModalPanel
import com.selritix.navigation.exitAsked
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.ArmsLogo
import com.selritix.ui.theme.LibraryChromePreferences
import com.selritix.ui.theme.ToolbarPositionPreferences

/**
 * A toolbar entry: the label is drawn inside the button's row, and the action is shared by touch
 * and by the gamepad, which picks actions by index.
 */
private class ToolbarButton(val label: @Composable RowScope.() -> Unit, val action: () -> Unit)

/** Search text from a clear button or a preset: sets the query to [query]. */
fun homeViewModelQuery(vm: HomeViewModel, query: String): Any {
    /**
     * setQuery also resets the selection to -1, so clearing the search never leaves the cursor on
     * a game whose index the filter has just moved.
     */
    vm.setQuery(query)
    return Unit
}

/** The "refresh" entry of the more panel: closes the panel ([open]) and scans the library again. */
fun homeScreenRefresh(vm: HomeViewModel, open: MutableState<in Boolean>): Any {
    // refresh cancels any scan still running before it starts a new one, so repeated taps restart
    // the scan rather than stacking scans.
    open.value = false
    vm.refresh()
    return Unit
}

/** Binds the gamepad to this screen's view model while it is shown; [menu] opens the drawer. */
fun homeScreenEffect(vm: HomeViewModel, menu: () -> Any?, scope: DisposableEffectScope): DisposableEffectResult {
    // The returned handle is the effect's dispose result, so the binding is undone when the screen
    // leaves composition or the view model key changes.
    HomeInputController.bind(vm, menu)
    return InputUnbindHandle(vm)
}

/** Opens the on-screen keyboard on the search text. */
internal fun openSearchKeyboard(vm: HomeViewModel) =
    LibraryKeyboard.open(vm.state.value.query, I18n.get("games.search.hint"), SearchQuerySetter(vm))

/**
 * The game library: toolbar, search, sort, the recently played row and the games as grid, list or
 * shelf. [onOpenLibrary] opens the drawer; [onContinue] opens a game's settings from its menu.
 */
@Composable
fun HomeScreen(onOpenLibrary: () -> Unit, onContinue: (GameInfo) -> Unit) {
    val vm = viewModel<HomeViewModel>()
    val context = LocalContext.current
    val density = LocalDensity.current
    // Reading state.value here makes every update of the view model recompose the screen.
    val state = vm.state.value
    val menuGame = remember { mutableStateOf<GameInfo?>(null) }
    val moreOpen = remember { mutableStateOf(false) }
    val gridState = rememberLazyGridState()
    val recentsRowState = rememberLazyListState()
    val showSearch = LibraryChromePreferences.showSearch.value
    // Recents are shown only after the first load, while no query is typed and the preference
    // allows them. Otherwise the list is empty, which also removes the recents item and its
    // divider from the grid.
    val shownRecents = if (state.initialized && state.query.isEmpty() && LibraryChromePreferences.showRecents.value) state.recents else emptyList()
    val toolbarBottom = ToolbarPositionPreferences.atBottom.value
    val zone = HomeInputController.zone.value
    val recentSel = HomeInputController.recentSel.intValue
    val dirs = MainActivityRuntime.romsDirs.value
    val rescan = Ps1Library.rescan.value
    // The picker hands back null when it is cancelled, so the current background stays.
    val pickBackground = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) LibraryBackground.set(context, uri)
    }
    // These action objects are remembered so the same instances survive recomposition; the ones
    // keyed on vm are rebuilt if the view model changes.
    val reopenSetup = remember { ReopenSetupAction(MainActivityRuntime) }
    val clearBackground = remember { BackgroundClearAction(LibraryBackground) }
    val onQuery = remember(vm) { SearchQueryCallback(vm) }
    val onSort = remember(vm) { SortSelectAction(vm) }
    // The list is rebuilt on every composition, so the search toggle and the layout label always
    // reflect the current values. Its order is the order of toolbarSel indexes on the gamepad
    // side.
    val toolbar = listOf(
        ToolbarButton({ Text(str("games.toolbar.menu")) }, onOpenLibrary),
        ToolbarButton({ Text(str("games.toolbar.search")) }) { LibraryChromePreferences.setShowSearch(!showSearch) },
        ToolbarButton({ Text(str("games.layout." + state.layout.name)) }, remember(vm) { LayoutToggleAction(vm) }),
        ToolbarButton({ Text(str("games.toolbar.more")) }) { moreOpen.value = true },
        ToolbarButton({ exitLabel() }) { exitAsked.value = true },
    )

    // sync returns early when the folders and counter equal the last scan, so a restart of this
    // effect with the same values costs nothing. A new folder list or a bumped rescan counter
    // starts a scan.
    LaunchedEffect(dirs, rescan) { vm.sync(dirs, rescan) }
    // A new PlayTime version recomputes the recents row and the RecentlyPlayed order.
    LaunchedEffect(PlayTime.version.intValue) { vm.playTimesChanged() }
    LaunchedEffect(Unit) { LibraryBackground.load(context) }
    DisposableEffect(vm) { homeScreenEffect(vm, onOpenLibrary, this) }
    LaunchedEffect(shownRecents) { launchRecentsEffect(shownRecents, vm) }
    LaunchedEffect(toolbarBottom) { toolbarPlacementEffect(toolbarBottom) }
    LaunchedEffect(recentSel) { RecentsScrollAction(recentSel, recentsRowState).invoke(this) }
    LaunchedEffect(zone) { scrollToTopEffect(gridState) }
    LaunchedEffect(gridState) { scrollVelocityLoop(density, gridState) }
    // SideEffect runs after each successful composition, so the controller's search flag and
    // action list never lag behind what was drawn.
    SideEffect {
        HomeInputController.searchShown = state.initialized && showSearch
        HomeInputController.toolbarActions = toolbar.map { it.action }
    }

    Box(Modifier.fillMaxSize()) {
        val bg = LibraryBackground.file.value
        // The key includes lastModified because a new picture overwrites the same path. Without
        // it, the old bitmap would stay remembered after a new one was chosen.
        val bgImage = remember(bg, bg?.lastModified()) { bg?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() } }
        // The library opacity setting fades the picture or the wave into the theme's surface behind it.
        val bgModifier = Modifier.fillMaxSize().alpha(LibraryChromePreferences.libraryOpacity.value / 100f)
        // decodeFile gives null for a file it cannot read; a missing or undecodable picture falls
        // back to the wave.
        if (bgImage != null) Image(bgImage, null, bgModifier, contentScale = ContentScale.Crop)
        else LibraryWaveBackground(bgModifier)

        // The wave is dark in every theme, so the chrome drawn on it is light.
        CompositionLocalProvider(LocalContentColor provides Color.White) { Column(Modifier.fillMaxSize()) {
            // The row is defined once as a composable lambda so it can be placed at the top or the
            // bottom without being written twice.
            val toolbarRow = @Composable {
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The logo takes the leftover width, which pushes the buttons to the end of
                    // the row.
                    ArmsLogo(Modifier.weight(1f), true)
                    toolbar.forEachIndexed { i, b ->
                        val focused = zone == HomeZone.Toolbar && HomeInputController.toolbarSel.intValue == i
                        // The highlight index i lines up with toolbarSel because the controller's
                        // action list is mapped from this same toolbar list.
                        TextButton(
                            onClick = b.action,
                            colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
                            modifier = Modifier.background(if (focused) MaterialTheme.colorScheme.primary.copy(alpha = 0.25f) else Color.Transparent, CircleShape),
                            content = b.label,
                        )
                    }
                }
            }
            if (!toolbarBottom) toolbarRow()
            BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
                // Each column gets at least 150dp: a 620dp width gives 620/150 = 4.13, so 4
                // columns, and coverWidth = 155 - 4 = 151dp. Widths under 150dp still get one
                // column.
                val columns = (maxWidth / 150.dp).toInt().coerceAtLeast(1)
                val coverWidth = maxWidth / columns - 4.dp
                // This runs again whenever the width yields a different column count.
                LaunchedEffect(columns) { columnCountUpdate(columns) }
                // It also gets whether the search and recents items are shown, because those items
                // come before the games in the grid.
                LaunchedEffect(state.selectedIndex, zone) {
                    scrollToSelectedEffect(state, showSearch, shownRecents, shownRecents.isNotEmpty(), columns, gridState)
                }
                // Header items use the full line span, so each fills a whole row whatever the
                // column count.
                val full: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
                val games = state.visibleGames
                LazyVerticalGrid(GridCells.Fixed(columns), Modifier.fillMaxSize(), gridState, PaddingValues(8.dp)) {
                    // This is the same condition that is pushed into
                    // HomeInputController.searchShown, so the Search zone exists only while this
                    // item does.
                    if (state.initialized && showSearch) item("search", full) {
                        // The border width is 0dp unless the gamepad zone is Search.
                        Row(
                            Modifier.padding(6.dp).border(if (zone == HomeZone.Search) 2.dp else 0.dp, MaterialTheme.colorScheme.primary, CircleShape),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            OutlinedTextField(
                                state.query, onQuery, Modifier.weight(1f),
                                placeholder = { Text(str("games.search.hint")) },
                                singleLine = true,
                                colors = OutlinedTextFieldDefaults.colors(focusedTextColor = Color.White, unfocusedTextColor = Color.White),
                                trailingIcon = { if (state.query.isNotEmpty()) Text("✕", Modifier.clickable { homeViewModelQuery(vm, "") }.padding(8.dp)) },
                            )
                            // This opens the on-screen keyboard, seeded with the current query,
                            // which feeds each change back through setQuery.
                            TextButton(onClick = { openSearchKeyboard(vm) }) { Text("⌨") }
                        }
                    }
                    // The sort item is always present, even before the first load.
                    item("sort", full) {
                        Row(Modifier.padding(horizontal = 6.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // One chip per HomeSort value; the chip matching state.sort shows as
                            // selected.
                            HomeSort.entries.forEach { s ->
                                FilterChip(state.sort == s, { onSort(s) }, { Text(str("games.sort." + s.name)) },
                                    colors = FilterChipDefaults.filterChipColors(labelColor = Color.White))
                            }
                        }
                    }
                    if (shownRecents.isNotEmpty()) {
                        item("recents", full) {
                            Column(Modifier.padding(6.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Text(str("games.recent.title"), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                                    // clearRecents stores a cut-off time, so the row empties while
                                    // play times and the RecentlyPlayed sort stay as they are.
                                    Box(Modifier.clip(CircleShape).background(MaterialTheme.colorScheme.surfaceVariant).clickable { vm.clearRecents() }) {
                                        clearAllLabel()
                                    }
                                }
                                // -1 means no highlight while gamepad focus is outside the Recents
                                // zone.
                                val content = RecentItemContent(shownRecents, if (zone == HomeZone.Recents) recentSel else -1, vm, menuGame)
                                LazyRow(state = recentsRowState) {
                                    items(shownRecents.size, RecentItemKey({ _, g -> g.uri.toString() }, shownRecents), RecentItemPlaceholderKey(shownRecents)) { i ->
                                        content.invoke(this, i)
                                    }
                                }
                            }
                        }
                        // The divider exists only together with the recents row.
                        item("header", full) { divider() }
                    }
                    when {
                        // Until the cache or the first scan lands, a loading panel takes the place
                        // of the games.
                        !state.initialized -> item("loading", full) { gamesPanel() }
                        // The empty message tells apart having no library folder at all from
                        // folders that yielded no games.
                        games.isEmpty() -> item("empty", full) {
                            Column(Modifier.padding(24.dp)) {
                                Text(str(if (dirs.isEmpty()) "games.empty.noFolder" else "games.empty"))
                                TextButton(remember(vm) { RefreshAction(vm) }) { Text(str("games.refresh")) }
                            }
                        }
                        state.layout == LibraryLayout.Shelf -> {
                            // Games are split into rows of columns length: 10 games with 4 columns
                            // give rows of 4, 4 and 2. Each row is its own horizontal LazyRow
                            // spanning the full grid width.
                            val rows = games.chunked(columns)
                            items(rows.size, { "shelf$it" }, { GridItemSpan(maxLineSpan) }) { r ->
                                val chunk = rows[r]
                                // -1 turns the highlight off while gamepad focus is outside the
                                // Grid zone.
                                val selected = if (zone == HomeZone.Grid) state.selectedIndex else -1
                                // r * columns is the index of the row's first game in
                                // visibleGames, so a shelf item can be compared with the global
                                // selectedIndex.
                                val content = ShelfItemContent(chunk, coverWidth, coverWidth / 4, r * columns, selected, vm::launch) { menuGame.value = it }
                                LazyRow(Modifier.padding(vertical = 6.dp)) {
                                    items(chunk.size, ShelfItemKey({ _, g -> (g as GameInfo).uri.toString() }, chunk), ShelfItemContentType(chunk)) { i ->
                                        content(this, i)
                                    }
                                }
                            }
                        }
                        else -> {
                            // In Grid layout each game fills one cell; in List layout it spans the
                            // whole line.
                            val content = LibraryItemContent(games, state, vm, menuGame)
                            items(
                                games.size,
                                IndexedItemKey({ _, g -> g.uri.toString() }, games),
                                IndexedItemSpan({ _, _ -> GridItemSpan(if (state.layout == LibraryLayout.Grid) 1 else maxLineSpan) }, games),
                                IndexedItemLayoutName(games, state),
                            ) { i -> content(this, i) }
                        }
                    }
                }
            }
            if (toolbarBottom) toolbarRow()
        } }

        // A game set here by a long press or menu opens this panel. Every button clears menuGame
        // first, so the panel closes before play or the settings screen starts.
        menuGame.value?.let { g ->
            ModalPanel({ menuGame.value = null }) {
                Text(g.title, style = MaterialTheme.typography.titleLarge)
                TextButton({ menuGame.value = null; vm.launch(g) }) { Text(str("games.menu.play")) }
                TextButton({ menuGame.value = null; onContinue(g) }) { Text(str("games.menu.settings")) }
                TextButton({ menuGame.value = null }) { cancelLabel() }
            }
        }
        // Refresh goes through homeScreenRefresh, which closes the panel itself; the other entries
        // close it first.
        if (moreOpen.value) {
            ModalPanel({ moreOpen.value = false }) {
                TextButton({ homeScreenRefresh(vm, moreOpen) }) { Text(str("games.refresh")) }
                TextButton({ moreOpen.value = false; reopenSetup() }) { Text(str("games.reopenSetup")) }
                TextButton({ moreOpen.value = false; pickBackground.launch(arrayOf("image/*")) }) { Text(str("games.background.choose")) }
                // Clear is offered only while a background file exists.
                if (LibraryBackground.file.value != null) {
                    TextButton({ moreOpen.value = false; clearBackground() }) { Text(str("games.background.clear")) }
                }
            }
        }
        if (exitAsked.value) ExitDialog({ exitTitle() }, { exitMessage() }, { exitLabel() }, { cancelLabel() })
        // A tap on the dimmed backdrop closes the keyboard.
        if (LibraryKeyboard.visible.value) {
            Box(
                Modifier.fillMaxSize().background(Color(0x55000000)).clickable(null, null) { LibraryKeyboard.close() },
                contentAlignment = Alignment.BottomCenter,
            ) {
                // The empty clickable swallows taps on the keyboard panel so they do not reach the
                // backdrop and close it.
                Surface(
                    Modifier.widthIn(max = 760.dp).fillMaxWidth().clickable(null, null) {},
                    shape = RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp),
                ) { keyboardLayout() }
            }
        }
    }
}
