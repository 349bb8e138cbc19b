package com.selritix.ui.home

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Gamepad navigation of the library. While a HomeScreen is bound, the activity's key routing calls
 * [move], [confirm], [back] and [tab] (each returns false when no library is bound) and feeds the right
 * stick into [scrollVelocity].
 */
object HomeInputController {
    val zone = mutableStateOf(HomeZone.Grid)
    var userNavigated = false
    /** Stick scrolling of the library, -1..1. */
    val scrollVelocity = mutableFloatStateOf(0f)
    var columnCount = 1
    var toolbarAtBottom = false
    var searchShown = false
    val recentSel = mutableIntStateOf(-1)
    val toolbarSel = mutableIntStateOf(0)
    /** The toolbar buttons' actions in screen order, registered by the screen. */
    var toolbarActions: List<() -> Unit> = emptyList()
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
        if (viewModel === vm) viewModel = null
    }

    fun setRecents(count: Int, launch: (Int) -> Unit) {
        recentCount = count
        launchRecent = launch
        recentSel.intValue = recentSel.intValue.coerceAtMost(count - 1)
    }

    fun move(dx: Int, dy: Int): Boolean {
        val vm = viewModel ?: return false
        userNavigated = true
        if (LibraryKeyboard.visible.value) {
            LibraryKeyboard.move(dx, dy)
            return true
        }
        when (zone.value) {
            HomeZone.Grid -> {
                val s = vm.state.value
                val last = s.visibleGames.lastIndex
                val cols = if (s.layout == LibraryLayout.List) 1 else columnCount.coerceAtLeast(1)
                val sel = s.selectedIndex.coerceAtLeast(0)
                val target = sel + dx + dy * cols
                when {
                    last < 0 || (dy < 0 && target < 0) || (dy > 0 && target > last && sel / cols == last / cols) -> step(vm, dy)
                    else -> vm.setSelection(target.coerceIn(0, last))
                }
            }
            HomeZone.Recents -> if (dy != 0) step(vm, dy) else recentSel.intValue = (recentSel.intValue + dx).coerceIn(0, recentCount - 1)
            HomeZone.Toolbar -> if (dy != 0) step(vm, dy) else toolbarSel.intValue = (toolbarSel.intValue + dx).coerceIn(0, toolbarActions.lastIndex.coerceAtLeast(0))
            HomeZone.Search -> step(vm, dy)
        }
        return true
    }

    /** Moves to the zone above (dy < 0) or below. */
    private fun step(vm: HomeViewModel, dy: Int) {
        val zones = buildList {
            if (!toolbarAtBottom) add(HomeZone.Toolbar)
            if (searchShown) add(HomeZone.Search)
            if (recentCount > 0) add(HomeZone.Recents)
            add(HomeZone.Grid)
            if (toolbarAtBottom) add(HomeZone.Toolbar)
        }
        val next = zones.getOrNull(zones.indexOf(zone.value) + dy.coerceIn(-1, 1)) ?: return
        zone.value = next
        if (next == HomeZone.Recents) recentSel.intValue = recentSel.intValue.coerceAtLeast(0)
        if (next == HomeZone.Grid && vm.state.value.selectedIndex < 0 && vm.state.value.visibleGames.isNotEmpty()) vm.setSelection(0)
    }

    fun confirm(): Boolean {
        val vm = viewModel ?: return false
        if (LibraryKeyboard.visible.value) {
            LibraryKeyboard.pressKey(LibraryKeyboard.rows[LibraryKeyboard.row.intValue][LibraryKeyboard.col.intValue])
            return true
        }
        when (zone.value) {
            HomeZone.Grid -> vm.state.value.let { s -> s.visibleGames.getOrNull(s.selectedIndex)?.let(vm::launch) }
            HomeZone.Recents -> launchRecent(recentSel.intValue)
            HomeZone.Toolbar -> toolbarActions.getOrNull(toolbarSel.intValue)?.invoke()
            HomeZone.Search -> openSearchKeyboard(vm)
        }
        return true
    }

    /** Closes the keyboard, else returns to the games; false when already there. */
    fun back(): Boolean {
        viewModel ?: return false
        when {
            LibraryKeyboard.visible.value -> LibraryKeyboard.close()
            zone.value != HomeZone.Grid -> zone.value = HomeZone.Grid
            else -> return false
        }
        return true
    }

    /** Shoulder buttons step through the sort orders. */
    fun tab(delta: Int): Boolean {
        val vm = viewModel ?: return false
        val sorts = HomeSort.entries
        vm.setSort(sorts[(vm.state.value.sort.ordinal + delta).mod(sorts.size)])
        return true
    }

    fun menu(): Boolean {
        viewModel ?: return false
        onMenu()
        return true
    }
}
