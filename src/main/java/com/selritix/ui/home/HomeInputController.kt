/*
 * Turns gamepad moves and button presses on the library into state changes. The screen binds its
 * view model and menu action, and registers toolbar actions, recent games and layout facts. Each
 * input call then acts on the first layer that owns the press: the exit prompt, then the drawer,
 * then the on-screen keyboard, then the focused zone. step orders the shown zones from top to
 * bottom as toolbar, search, recents and grid, with the toolbar moved to the end when it sits at
 * the bottom.
 */
package com.selritix.ui.home

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.navigation.drawerFocus
import com.selritix.navigation.drawerItems
import com.selritix.navigation.exitApp
import com.selritix.navigation.openDrawerItem
import com.selritix.navigation.exitAsked

/**
 * Gamepad navigation of the library. While a HomeScreen is bound, the activity's key routing calls
 * [move], [confirm], [tab] and [menu] (each returns false when no library is bound) and [back], and
 * feeds the right stick into [scrollVelocity].
 */
object HomeInputController {
    val zone = mutableStateOf(HomeZone.Grid)
    /**
     * Set on the first move while a library is bound; never cleared here.
     */
    var userNavigated = false
    /** Stick scrolling of the library, -1..1. */
    val scrollVelocity = mutableFloatStateOf(0f)
    /**
     * Column count of the grid as laid out, used for vertical moves and raised to at least 1
     * before use.
     */
    var columnCount = 1
    var toolbarAtBottom = false
    var searchShown = false
    val recentSel = mutableIntStateOf(-1)
    val toolbarSel = mutableIntStateOf(0)
    /** The toolbar buttons' actions in screen order, registered by the screen. */
    var toolbarActions: List<() -> Unit> = emptyList()
    /**
     * Null when no library is bound; move, confirm, tab and menu then return false.
     */
    private var viewModel: HomeViewModel? = null
    private var onMenu: () -> Any? = {}
    private var recentCount = 0
    private var launchRecent: (Int) -> Unit = {}

    /** [menu] runs on the menu press: the screen opens the drawer. */
    fun bind(vm: HomeViewModel, menu: () -> Any?) {
        viewModel = vm
        onMenu = menu
    }

    fun unbind(vm: HomeViewModel) {
        // Only the bound model can unbind, so a screen that leaves after a newer one has bound
        // does not clear the newer binding.
        if (viewModel === vm) viewModel = null
    }

    fun setRecents(count: Int, launch: (Int) -> Unit) {
        recentCount = count
        launchRecent = launch
        // Keeps the recent selection in range; with no recents it becomes -1.
        recentSel.intValue = recentSel.intValue.coerceAtMost(count - 1)
        // An empty recents row cannot hold focus, so focus falls back to the grid.
        if (count == 0 && zone.value == HomeZone.Recents) zone.value = HomeZone.Grid
    }

    fun move(dx: Int, dy: Int): Boolean {
        // An open drawer takes vertical moves even when no library is bound; horizontal moves are
        // ignored there.
        if (UiNavigator.drawerOpen.value) {
            drawerFocus.intValue = (drawerFocus.intValue + dy).coerceIn(0, drawerItems.lastIndex)
            return true
        }
        val vm = viewModel ?: return false
        userNavigated = true
        // The on-screen keyboard takes moves before any zone.
        if (LibraryKeyboard.visible.value) {
            LibraryKeyboard.move(dx, dy)
            return true
        }
        when (zone.value) {
            HomeZone.Grid -> {
                val s = vm.state.value
                val last = s.visibleGames.lastIndex
                val cols = if (s.layout == LibraryLayout.List) 1 else columnCount.coerceAtLeast(1)
                val sel = s.selectedIndex
                // The linear index moves by dx, and by whole rows for dy; with 4 columns, dy = 1
                // from 5 targets 9.
                val target = sel + dx + dy * cols
                when {
                    // With nothing selected, the first move only selects the first game.
                    sel < 0 && last >= 0 -> vm.setSelection(0)
                    // The grid is left when it is empty, on an up move from the first row, or on a
                    // down move from the last row. With 4 columns and last index 9, a down move
                    // from 8 is in the same row as 9 and steps out. From 6, the target 10 is
                    // clamped to 9 instead.
                    last < 0 || (dy < 0 && target < 0) || (dy > 0 && target > last && sel / cols == last / cols) -> step(vm, dy)
                    else -> vm.setSelection(target.coerceIn(0, last))
                }
            }
            // Vertical moves leave the recents row; horizontal ones stay within 0 and recentCount
            // - 1, which holds because the zone is only reachable while recents exist.
            HomeZone.Recents -> if (dy != 0) step(vm, dy) else recentSel.intValue = (recentSel.intValue + dx).coerceIn(0, recentCount - 1)
            // The toolbar selection is clamped the same way, to 0 when no actions are registered.
            HomeZone.Toolbar -> if (dy != 0) step(vm, dy) else toolbarSel.intValue = (toolbarSel.intValue + dx).coerceIn(0, toolbarActions.lastIndex.coerceAtLeast(0))
            HomeZone.Search -> step(vm, dy)
        }
        return true
    }

    /** Moves to the zone above (dy < 0) or below. */
    private fun step(vm: HomeViewModel, dy: Int) {
        // The list holds only the zones currently shown, so step skips hidden ones.
        val zones = buildList {
            if (!toolbarAtBottom) add(HomeZone.Toolbar)
            if (searchShown) add(HomeZone.Search)
            if (recentCount > 0) add(HomeZone.Recents)
            add(HomeZone.Grid)
            if (toolbarAtBottom) add(HomeZone.Toolbar)
        }
        // Steps at most one zone; a move beyond either end does nothing.
        val next = zones.getOrNull(zones.indexOf(zone.value) + dy.coerceIn(-1, 1)) ?: return
        zone.value = next
        // Entering recents with a selection of -1 selects the first recent game.
        if (next == HomeZone.Recents) recentSel.intValue = recentSel.intValue.coerceAtLeast(0)
        if (next == HomeZone.Grid && vm.state.value.selectedIndex < 0 && vm.state.value.visibleGames.isNotEmpty()) vm.setSelection(0)
    }

    fun confirm(): Boolean {
        // While the exit question is open, confirm exits the app.
        if (exitAsked.value) {
            exitApp()
            return true
        }
        if (UiNavigator.drawerOpen.value) {
            // Opens the drawer item under focus.
            openDrawerItem(drawerItems[drawerFocus.intValue])
            return true
        }
        val vm = viewModel ?: return false
        if (LibraryKeyboard.visible.value) {
            // Presses the keyboard key at the current row and column.
            LibraryKeyboard.pressKey(LibraryKeyboard.rows[LibraryKeyboard.row.intValue][LibraryKeyboard.col.intValue])
            return true
        }
        when (zone.value) {
            // Launches the selected game, or does nothing when the selection is not a valid index.
            HomeZone.Grid -> vm.state.value.let { s -> s.visibleGames.getOrNull(s.selectedIndex)?.let(vm::launch) }
            HomeZone.Recents -> launchRecent(recentSel.intValue)
            HomeZone.Toolbar -> toolbarActions.getOrNull(toolbarSel.intValue)?.invoke()
            // Confirm on the search zone opens the on-screen keyboard.
            HomeZone.Search -> openSearchKeyboard(vm)
        }
        return true
    }

    /**
     * The app's back: closes the exit question, the drawer or the keyboard, leaves another route for
     * the library, returns to the games, and there asks whether to exit. False during setup.
     */
    fun back(): Boolean {
        // The checks run from the topmost layer down, and the first match consumes the press. The
        // route check comes before the binding check, so back leaves other routes even when no
        // library is bound.
        when {
            exitAsked.value -> exitAsked.value = false
            UiNavigator.drawerOpen.value -> UiNavigator.drawerOpen.value = false
            UiNavigator.route.value != AppRoute.Home -> UiNavigator.home()
            viewModel == null -> return false
            LibraryKeyboard.visible.value -> LibraryKeyboard.close()
            // From any other zone, back first returns focus to the grid; only there does it ask
            // about exiting.
            zone.value != HomeZone.Grid -> zone.value = HomeZone.Grid
            else -> exitAsked.value = true
        }
        return true
    }

    /** Shoulder buttons step through the sort orders. */
    fun tab(delta: Int): Boolean {
        val vm = viewModel ?: return false
        val sorts = HomeSort.entries
        // Sort orders wrap at both ends: from the first order, delta -1 gives the last.
        vm.setSort(sorts[(vm.state.value.sort.ordinal + delta).mod(sorts.size)])
        return true
    }

    fun menu(): Boolean {
        viewModel ?: return false
        // Whatever the menu action returns is ignored.
        onMenu()
        return true
    }
}
