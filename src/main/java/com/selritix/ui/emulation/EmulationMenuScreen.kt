/*
 * Draws the in-game menu: a header, a tab rail and the selected tab's pane, with popups drawn
 * through one shared slot above everything else. screenEffect binds the view model to
 * EmulationMenuInputController while the screen is composed. Each popup registers its dismissal as
 * overlayDismiss and moves pad focus to its own layer, so pad input reaches only the popup's rows.
 * Setting rows read InGameOverlay.settingsState and write through editSettings. Each tab keeps its
 * own scroll position, seeded from InGameOverlay.menuTabScroll.
 */
package com.selritix.ui.emulation

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.config.ConfigStore
import com.selritix.config.SettingsScope
import com.selritix.core.Ps1Playlist
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.ModalPanel
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.InGameOverlay
import com.selritix.ui.WindowImpl
import com.selritix.ui.common.SettingSegmentedRow
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.friends.FriendsGlyphWithBadge
import com.selritix.ui.saves.SaveManagerScreen
import com.selritix.ui.saves.SaveMode
import com.selritix.ui.settings.OverlayTab
import com.selritix.ui.settings.Ps1ActionRow
import com.selritix.ui.settings.controllerFocusable
import com.selritix.ui.settings.SettingsControllerNav
import com.selritix.ui.settingshub.PerformancePage
import com.selritix.ui.settingshub.editSettings
import com.selritix.ui.touch.TouchControls
import kotlin.math.roundToInt

private val cancelButton: @Composable RowScope.() -> Unit = {
    Text(str("action.cancel"))
}

private val closeButton: @Composable RowScope.() -> Unit = {
    Text(str("action.close"))
}

private val friendsGlyph: @Composable () -> Unit = {
    Box(
        Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        FriendsGlyphWithBadge(MaterialTheme.colorScheme.onSurface, 19.dp)
    }
}

/**
 * White bold label; MenuHeader draws it on a rounded error-colored box.
 */
private val hcBadge: @Composable () -> Unit = {
    Text(
        "HC",
        Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Layer name shared by PopupFrame, which activates it, and PopupRow, which registers rows on it.
 * The two must match for the pad to reach popup rows.
 */
private const val POPUP_LAYER = "menuPopup"

/** Where a menu popup draws: over the whole menu, whichever pane opened it. */
private val LocalMenuPopup = staticCompositionLocalOf<MutableState<(@Composable () -> Unit)?>> { mutableStateOf(null) }

/** The in-game menu over the paused game: a tab rail and the selected tab's pane. */
@Composable
fun EmulationMenuScreen() {
    val vm: EmulationMenuViewModel = viewModel()
    // Starts hidden and is set visible after the first composition so the enter animation runs.
    // The dismiss handler sets it back to false to run the exit animation.
    val shown = remember { MutableTransitionState(false) }
    // Keyed on vm, so a new view model rebinds the controller and the previous effect's handle is
    // disposed.
    DisposableEffect(vm) { screenEffect(vm, { shown.targetState = false }, this) }
    LaunchedEffect(Unit) { shown.targetState = true }
    // One scroll state per tab, started from the offset saved under the tab's name, or 0 if none.
    // The map is remembered, so switching tabs keeps each tab's own position.
    val scrolls = remember {
        EmulationMenuTab.entries.associateWith { ScrollState(InGameOverlay.menuTabScroll[it.name] ?: 0) }
    }
    DisposableEffect(Unit) { TabScrollDisposeHandle(scrolls) }
    // Holds at most one popup's content. MenuPopup fills the slot, and the last line below draws
    // it after the animated menu so it sits on top.
    val popup = remember { mutableStateOf<(@Composable () -> Unit)?>(null) }
    CompositionLocalProvider(LocalMenuPopup provides popup) {
        // Enters over 160 ms from 96% scale and leaves over 200 ms back down to 96%.
        AnimatedVisibility(
            shown,
            enter = fadeIn(tween(160)) + scaleIn(tween(160), initialScale = 0.96f),
            exit = fadeOut(tween(200)) + scaleOut(tween(200), targetScale = 0.96f),
        ) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background.copy(alpha = 0.95f)) {
                Column(Modifier.padding(16.dp)) {
                    MenuHeader(vm)
                    Row(Modifier.weight(1f)) {
                        TabRail(vm)
                        // getValue cannot fail here because the map has an entry for every tab.
                        Box(Modifier.weight(1f)) { MenuPane(vm, scrolls.getValue(vm.selectedTab.value)) }
                    }
                }
            }
        }
        // Shows the hardcore confirmation through the same popup slot while hardcorePrompt is
        // true.
        MenuPopup(vm.hardcorePrompt) { HardcorePrompt(vm) }
        popup.value?.invoke()
    }
}

@Composable
private fun MenuHeader(vm: EmulationMenuViewModel) {
    Row(Modifier.fillMaxWidth().padding(bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Falls back to the generic menu title when no game is current.
        Text(
            MainActivityRuntime.currentGame.value?.title ?: str("games.info.inGameMenu.title"),
            Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, maxLines = 1,
        )
        // The HC badge shows only while hardcore mode is on.
        if (vm.hardcore.value) Box(Modifier.clip(RoundedCornerShape(6.dp)).background(MaterialTheme.colorScheme.error)) { hcBadge() }
        friendsGlyph()
        TextButton({ vm.resume() }, content = closeButton)
    }
}

@Composable
private fun TabRail(vm: EmulationMenuViewModel) {
    val select = remember(vm) { SelectTabFromScreenFunction(vm) }
    // The selected tab is fully highlighted while focus is on the rail and dimmed to 45% while
    // focus is inside the pane.
    val onRail = !EmulationMenuInputController.inContent.value
    val c = MaterialTheme.colorScheme
    Column(Modifier.width(200.dp).verticalScroll(rememberScrollState()).padding(end = 12.dp)) {
        EmulationMenuTab.entries.forEach { tab ->
            val on = tab == vm.selectedTab.value
            Text(
                str(tab.titleKey),
                Modifier.fillMaxWidth().padding(vertical = 3.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (on) c.primary.copy(alpha = if (onRail) 1f else 0.45f) else Color.Transparent)
                    .clickable { select.invoke(tab) }
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                color = if (on) c.onPrimary else c.onBackground,
                fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

@Composable
private fun MenuPane(vm: EmulationMenuViewModel, scroll: ScrollState) {
    val tab = vm.selectedTab.value
    val saveMode = vm.saveMode.value
    // On the Session tab, a chosen save mode replaces the whole pane with the save manager;
    // openSaves(null) leaves it.
    if (tab == EmulationMenuTab.Session && saveMode != null) {
        // Back from the pad returns to the Session rows.
        DisposableEffect(Unit) {
            // As overlayDismiss, this also sends pad moves and confirms to the save screen's rows
            // instead of the tab rail.
            EmulationMenuInputController.overlayDismiss = { vm.openSaves(null) }
            OverlayDisposeHandle()
        }
        // Keying on the mode rebuilds the save screen when switching between Save and Load, so
        // initialMode applies again instead of kept state.
        key(saveMode) { SaveManagerScreen(onBack = { vm.openSaves(null) }, initialMode = saveMode) }
        return
    }
    val s = InGameOverlay.settingsState.value
    // All tabs share this one scrolling column, driven by the state passed in for the selected
    // tab.
    Column(Modifier.fillMaxSize().verticalScroll(scroll)) {
        when (tab) {
            EmulationMenuTab.Session -> SessionPane(vm)
            EmulationMenuTab.Graphics -> GraphicsPane()
            // Fixes holds a single row, the widescreen patches toggle.
            EmulationMenuTab.Fixes -> SettingToggleRow(str("settings.patches.widescreen"), s.widescreenPatches) { v ->
                editSettings { it.copy(widescreenPatches = v) }
            }
            EmulationMenuTab.Performance -> PerformancePane(vm, scroll)
            EmulationMenuTab.Controls -> {
                Ps1ActionRow(str("touch.edit"), "menu:touchEdit", str("touch.edit.note")) {
                    // The game stays paused while the layout is edited; Done lets it run again.
                    TouchControls.editMode.value = true
                    WindowImpl.overlayVisible.value = false
                }
                OverlayTab()
            }
            EmulationMenuTab.Options -> OptionsPane()
            // Reuses the same hardcore row shown on the Session tab.
            EmulationMenuTab.Achievements -> ActionRow(hardcoreAction(vm))
        }
    }
}

@Composable
private fun SessionPane(vm: EmulationMenuViewModel) {
    // The disc list is read once when the pane first composes and kept across recompositions.
    val discs = remember { Ps1Playlist.discs(MainActivityRuntime.m_szGamefile) }
    val discPicker = remember { mutableStateOf(false) }
    val toOptions = remember(vm) { SelectTabFromMenuPageFunction(vm) }
    // Unlike discs, current is recomputed on every composition.
    val current = Ps1Playlist.current(discs)
    val quitTint = MaterialTheme.colorScheme.error
    // Rows appear in list order. The disc row is added only when the playlist has more than one
    // disc.
    buildList {
        add(MenuAction(str("menu.resume"), str("menu.resume.detail"), "▶", null) { vm.resume() })
        add(MenuAction(str("menu.save"), str("menu.save.detail"), "⤓", null) { vm.openSaves(SaveMode.Save) })
        add(MenuAction(str("menu.load"), str("menu.load.detail"), "⤒", null) { vm.openSaves(SaveMode.Load) })
        add(hardcoreAction(vm))
        // With no current disc the detail is empty, and ActionRow then hides the second line.
        if (discs.size > 1) add(MenuAction(str("menu.disc"), current?.label.orEmpty(), "◎", null) { discPicker.apply { value = true } })
        add(MenuAction(str("action.settings"), str("menu.settings.detail"), "⚙", null) { toOptions.invoke(EmulationMenuTab.Options) })
        add(MenuAction(str("menu.quit"), str("menu.quit.detail"), "⏻", quitTint) { vm.quit() })
    }.forEach { ActionRow(it) }
    // Marks the current disc. Picking one inserts it and then closes the picker.
    MenuPopup(discPicker) { OptionList(str("menu.disc"), discs, current, { it.label }, discPicker) { onSessionDiscSelect(it) } }
}

@Composable
private fun hardcoreAction(vm: EmulationMenuViewModel) = MenuAction(
    str("menu.hardcore"), str(if (vm.hardcore.value) "menu.hardcore.on" else "menu.hardcore.off"), "★", null,
) { vm.requestToggleHardcore() }

@Composable
private fun ActionRow(a: MenuAction) {
    // Wrapped to return Unit so one handler serves both the pad confirm and the touch click.
    val run = { a.action.invoke(); Unit }
    val c = MaterialTheme.colorScheme
    // The row registers as a pad-focusable item under menu: plus its title, and also as a touch
    // target; both run the same action.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp).clip(RoundedCornerShape(18.dp))
            .background(c.surfaceVariant.copy(alpha = 0.55f))
            .controllerFocusable("menu:${a.title}", onClick = run).clickable(onClick = run)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only rows with an accent, such as Quit, color their glyph and title with it; the others
        // use primary and onSurface.
        Text(a.glyph, Modifier.width(36.dp), color = a.accent ?: c.primary, fontSize = 22.sp)
        Column {
            Text(a.title, color = a.accent ?: c.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Medium)
            if (a.detail.isNotEmpty()) Text(a.detail, color = c.onSurfaceVariant, fontSize = 14.sp)
        }
    }
}

@Composable
private fun GraphicsPane() {
    val s = InGameOverlay.settingsState.value
    // Renderer values 0 to 3 are stored as numbers and named through gfx.renderer.* strings.
    OptionRow(str("gfx.renderer"), listOf(0, 1, 2, 3), s.renderer, { I18n.get("gfx.renderer.$it") }) { v ->
        editSettings { it.copy(renderer = v) }
    }
    // Upscale is stored as a float but offered as whole steps from 1 to 8. A stored 2.6 shows and
    // ticks 3×, and picking an entry writes it back as an exact float such as 3.0.
    OptionRow(str("gfx.upscale"), (1..8).toList(), s.upscaleMultiplier.roundToInt(), { "$it×" }) { v ->
        editSettings { it.copy(upscaleMultiplier = v.toFloat()) }
    }
    // Aspect values are stored as these strings, and each one also names its gfx.aspect.* label.
    OptionRow(str("gfx.aspect"), listOf("Auto", "4:3", "16:9", "Stretch"), s.aspectRatio, { I18n.get("gfx.aspect.$it") }) { v ->
        editSettings { it.copy(aspectRatio = v) }
    }
    // Filtering is edited inline as segments, not through a popup list.
    SettingSegmentedRow(str("gfx.filtering"), listOf(0, 1, 2, 3), s.textureFiltering, { I18n.get("gfx.filtering.$it") }) { v ->
        editSettings { it.copy(textureFiltering = v) }
    }
    SettingToggleRow(str("gfx.vsync"), s.vsync) { v -> editSettings { it.copy(vsync = v) } }
}

@Composable
private fun PerformancePane(vm: EmulationMenuViewModel, scroll: ScrollState) {
    // The shared performance page comes first, followed by the advanced toggle and its rows.
    PerformancePage()
    val s = InGameOverlay.settingsState.value
    // The toggle state lives in the view model, and turning it off also scrolls the pane back to
    // the top.
    SettingToggleRow(str("menu.perf.advanced"), vm.perfAdvanced.value) { performancePaneBinding(vm, scroll, it) }
    if (vm.perfAdvanced.value) {
        // Cycle skip is offered from 0 to 3.
        SettingSegmentedRow(str("settings.adv.cycleSkip"), (0..3).toList(), s.eeCycleSkip, { "$it" }) { v ->
            editSettings { it.copy(eeCycleSkip = v) }
        }
        SettingToggleRow(str("settings.adv.mtvu"), s.mtvu) { v -> editSettings { it.copy(mtvu = v) } }
    }
}

/** Whether the menu edits this game's settings or the global ones; a game's own can be dropped. */
@Composable
private fun OptionsPane() {
    // Without a current serial the pane draws nothing.
    val key = InGameOverlay.currentSerial.value ?: return
    val scope = InGameOverlay.settingsScope.value
    SettingSegmentedRow(str("menu.options.scope"), SettingsScope.entries, scope, { I18n.get("menu.options.scope.${it.name}") }) {
        InGameOverlay.settingsScope.value = it
        // Switching scope also reloads the shown settings from that scope's store, so the rows
        // reflect what will be edited.
        InGameOverlay.settingsState.value = if (it == SettingsScope.Game) ConfigStore.resolveForGame(key) else ConfigStore.loadGlobal()
    }
    // Offered only in Game scope: it drops the game's overrides, then loads the game's resolved
    // settings through editSettings.
    if (scope == SettingsScope.Game) Ps1ActionRow(str("menu.options.resetGame"), "menu:resetGame") {
        ConfigStore.clearOverrides(key)
        editSettings { ConfigStore.resolveForGame(key) }
    }
}

/** While [show] is set, [content] draws over the whole menu. */
@Composable
private fun MenuPopup(show: MutableState<Boolean>, content: @Composable () -> Unit) {
    // A hidden popup leaves the slot untouched.
    if (!show.value) return
    val slot = LocalMenuPopup.current
    // The slot takes the content given when the popup first shows and is emptied when show turns
    // false and this call leaves composition. With two popups up, the later one overwrites the
    // slot and the first to close empties it.
    DisposableEffect(Unit) {
        slot.value = content
        onDispose { slot.value = null }
    }
}

/** A popup card: the pad moves over its rows only, and back runs [dismiss]. */
@Composable
private fun PopupFrame(title: String, dismiss: () -> Unit, body: @Composable ColumnScope.() -> Unit) {
    DisposableEffect(Unit) {
        // Clears the menu's selection so the pad starts fresh inside the popup, and registers
        // dismiss as the controller's back action.
        SettingsControllerNav.clearSelection()
        EmulationMenuInputController.overlayDismiss = dismiss
        OverlayDisposeHandle()
    }
    DisposableEffect(Unit) {
        // Restricts pad focus to rows on the popup layer until the popup leaves composition.
        SettingsControllerNav.activeLayer.value = POPUP_LAYER
        onDispose { SettingsControllerNav.activeLayer.value = null }
    }
    DisposableEffect(Unit) { PopupCloseDisposeHandle() }
    ModalPanel(dismiss) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        // fill = false lets the body take only the height it needs, scrolling once it would exceed
        // the space left under the title.
        Column(Modifier.weight(1f, false).verticalScroll(rememberScrollState()), content = body)
    }
}

@Composable
private fun PopupRow(label: String, marked: Boolean, onClick: () -> Unit) {
    val c = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .controllerFocusable("popup:$label", onClick = onClick, layer = POPUP_LAYER)
            .clickable(onClick = onClick).padding(12.dp),
    ) {
        Text(label, Modifier.weight(1f), color = c.onSurface)
        // A tick marks the row equal to the selected value.
        if (marked) Text("✓", color = c.primary)
    }
}

@Composable
private fun <T> OptionList(title: String, options: List<T>, selected: T?, name: (T) -> String, show: MutableState<Boolean>, onChange: (T) -> Unit) {
    // Plain dismissal only turns the popup off.
    val dismiss = { onMenuDismiss({}, show); Unit }
    PopupFrame(title, dismiss) {
        // onChange runs before the popup closes.
        options.forEach { opt -> PopupRow(name(opt), opt == selected) { invokeOption(onChange, opt); dismiss() } }
        TextButton(dismiss, content = cancelButton)
    }
}

/** A setting whose value is picked from a popup list. */
@Composable
private fun <T> OptionRow(label: String, options: List<T>, selected: T, name: (T) -> String, onChange: (T) -> Unit) {
    val show = remember { mutableStateOf(false) }
    // The row shows the current value's name as its detail, and a click opens the list.
    Ps1ActionRow(label, "option:$label", name(selected)) { show.value = true }
    MenuPopup(show) { OptionList(label, options, selected, name, show, onChange) }
}

@Composable
private fun HardcorePrompt(vm: EmulationMenuViewModel) {
    val confirm = remember(vm) { ConfirmToggleHardcoreFunction(vm) }
    val cancel = remember(vm) { CancelToggleHardcoreFunction(vm) }
    // Turns hardcorePrompt off first, then cancels the pending toggle.
    val dismiss = { onMenuDismiss(cancel, vm.hardcorePrompt); Unit }
    // The texts follow the direction of the change, so when hardcore is on, the prompt offers to
    // disable it.
    val to = if (vm.hardcore.value) "disable" else "enable"
    PopupFrame(str("menu.hardcore.$to.title"), dismiss) {
        Text(str("menu.hardcore.$to.body"), Modifier.padding(bottom = 8.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // Confirming does not close the prompt here; only the cancel row and back go through
        // dismiss.
        PopupRow(str("menu.hardcore.$to"), false) { confirm.invoke() }
        PopupRow(str("action.cancel"), false, dismiss)
    }
}

/** Binds the menu to [vm] while the screen is up; [onDismiss] plays the close animation. */
@Suppress("UNUSED_PARAMETER")
fun screenEffect(vm: EmulationMenuViewModel, onDismiss: () -> Any?, scope: DisposableEffectScope): DisposableEffectResult {
    // Binding hands the view model any tab that open stored before this screen existed.
    EmulationMenuInputController.bind(vm)
    // When the view model asks to dismiss, the screen plays its exit animation through onDismiss.
    vm.setDismissHandler { onDismiss() }
    return ViewModelDisposeHandle(vm)
}

/** Opens or closes the Performance pane's advanced rows; closing goes back to the pane's top. */
fun performancePaneBinding(vm: EmulationMenuViewModel, scroll: ScrollState, open: Boolean): Boolean {
    vm.perfAdvanced.value = open
    // Scrolls back by the current offset, so an offset of 640 px becomes 0.
    if (!open) scroll.dispatchRawDelta(-scroll.value.toFloat())
    return open
}

/** A popup option was picked. */
fun <T> invokeOption(onChange: (T) -> Any?, value: T): Any? = onChange(value)

/** Closes a popup ([show] off), then runs what its dismissal does. */
fun onMenuDismiss(onDismiss: () -> Any?, show: MutableState<in Boolean>): Any? {
    // The popup is turned off before its dismissal action runs, and that action's result is
    // returned.
    show.value = false
    return onDismiss()
}

/** Session tab: puts [disc] of the game's playlist in the drive. */
fun onSessionDiscSelect(disc: Ps1Playlist.Disc): Boolean = Ps1Playlist.insert(disc)
