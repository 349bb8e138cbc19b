/*
 * Builds the save-state screen as one adaptive grid. Full-width rows come first: the header, the
 * Save/Load switch, the skip-warning toggle and any failure. Then come the autosave tile and one
 * tile per numbered slot. Tiles read their game path and preview off the main thread and turn them
 * into state items through stateItem. That item's same-game flag, together with gameRunning,
 * decides in StateTile whether a tile can be tapped. bootWithState loads a state when no game is
 * running.
 */
package com.selritix.ui.saves

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selritix.EmuState
import com.selritix.FilenameParser
import com.selritix.data.library.GameLibraryRepository
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.common.SettingSegmentedRow
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.settings.controllerFocusable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The names also form the label keys savestate.mode.Save and savestate.mode.Load.
 */
enum class SaveMode { Save, Load }

/** The numbered state slots. */
internal val SAVE_SLOTS = (1..10).toList()

/**
 * Save states of the running game: save to or load from a slot, or load the autosave. With no game
 * running, a Load tile starts the state's game and loads the state once it runs. A tap that succeeds
 * calls [onBack]; one that fails shows why.
 */
@Composable
fun SaveManagerScreen(onBack: () -> Unit, initialMode: SaveMode = SaveMode.Load) {
    // initialMode only seeds the first composition; later changes to the parameter are ignored.
    var mode by remember { mutableStateOf(initialMode) }
    // Holds a string key, not text. It is shown through str and cleared when the mode changes.
    val failure = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Read once on the IO dispatcher. It stays null when there is no autosave or its game path is
    // unknown, and null hides the autosave tile.
    val autosave by produceState<SaveStateItem?>(null) {
        value = withContext(Dispatchers.IO) {
            if (hasAutosaveState()) readAutosaveGamePath()?.let { stateItem(null, it, readAutosaveImage()) } else null
        }
    }
    var skipWarning by remember { mutableStateOf(SaveStateGuard.skipWarning()) }
    // Recreated when the mode, scope or onBack changes, so slot tiles always act on the current
    // mode.
    val content = remember(mode, scope, onBack) { SlotItemContent(SAVE_SLOTS, mode, scope, onBack, failure) }
    // Spans every column, making the header and settings rows full width.
    val row: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(maxLineSpan) }
    // Each column is at least 150 dp wide. A 360 dp screen leaves 336 dp after padding, which fits
    // two columns.
    LazyVerticalGrid(GridCells.Adaptive(150.dp), Modifier.fillMaxSize().padding(12.dp)) {
        item(span = row) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onBack) { Text(str("action.back")) }
                Text(str("savestate.title"), style = MaterialTheme.typography.titleLarge)
            }
        }
        // The mode switch exists only while a game runs. Otherwise mode keeps its initial value.
        if (gameRunning()) item(span = row) {
            SettingSegmentedRow(str("savestate.mode"), SaveMode.entries, mode, { I18n.get("savestate.mode.${it.name}") }) {
                mode = it
                failure.value = null
            }
        }
        if (mode == SaveMode.Load) item(span = row) {
            SettingToggleRow(str("savestate.skipCardWarning"), skipWarning) {
                skipWarning = it
                SaveStateGuard.setSkipWarning(it)
            }
        }
        failure.value?.let { key -> item(span = row) { Text(str(key), color = MaterialTheme.colorScheme.error) } }
        // Copied to a local because a delegated property cannot be smart-cast to non-null.
        val auto = autosave
        if (mode == SaveMode.Load && auto != null) item {
            StateTile(str("savestate.autosave"), auto, mode) {
                scope.launch(Dispatchers.IO) { loadAutosave(onBack, failure) }
            }
        }
        // One grid item per slot. The index passed is 0 to 9, not the slot number.
        items(SAVE_SLOTS.size) { content(it) }
    }
}

/** One slot: its number, and the preview and game of the state it holds. */
@Composable
fun SlotTile(slot: Int, mode: SaveMode, onClick: (Int) -> Unit) {
    // Keyed on slot, so the tile reloads if its slot changes. An empty slot stays null.
    val item by produceState<SaveStateItem?>(null, slot) {
        value = withContext(Dispatchers.IO) { loadGamePathSlot(slot)?.let { stateItem(slot, it, loadImageSlot(slot)) } }
    }
    StateTile(str("savestate.slot").replace("%d", slot.toString()), item, mode) { onClick(slot) }
}

/** A state of the game at [path]; while a game runs, loading it is offered only when it is that game. */
internal fun stateItem(slot: Int?, path: String, preview: Bitmap?): SaveStateItem {
    // True only when a game is running and the state belongs to the file it runs. The serial is
    // filled in only in that case.
    val same = gameRunning() && path == MainActivityRuntime.m_szGamefile
    val serial = if (same) MainActivityRuntime.currentGame.value?.serialNumber.orEmpty() else ""
    // The title is the first part that FilenameParser returns for the decoded path.
    return SaveStateItem(slot, File(path), FilenameParser.parse(Uri.decode(path)).first, serial, preview, same)
}

@Composable
private fun StateTile(label: String, item: SaveStateItem?, mode: SaveMode, onClick: () -> Unit) {
    // With a game running, Save is always allowed and Load only for a state of that game. With no
    // game running, only Load of an existing state works, so mode Save with no game leaves every
    // tile dimmed.
    val usable = if (gameRunning()) mode == SaveMode.Save || item?.canUseWithActiveGame == true else mode == SaveMode.Load && item != null
    // Unusable tiles are dimmed to half alpha and get neither a pad confirm nor a tap.
    Column(
        Modifier.padding(6.dp).clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .alpha(if (usable) 1f else 0.5f)
            .controllerFocusable("slot:$label", onClick = if (usable) onClick else null)
            .clickable(enabled = usable, onClick = onClick)
            .padding(8.dp),
    ) {
        Text(label, fontWeight = FontWeight.Bold)
        Box(Modifier.fillMaxWidth().aspectRatio(4f / 3f).background(Color.Black), contentAlignment = Alignment.Center) {
            val preview = item?.preview
            // Without a preview, the black 4:3 area shows the empty label.
            if (preview != null) Image(preview.asImageBitmap(), null, Modifier.fillMaxSize())
            else Text(str("savestate.empty"), color = Color.Gray)
        }
        Text(item?.gameTitle.orEmpty(), maxLines = 1)
    }
}

/** Whether a game (or the BIOS) runs, paused or not. */
internal fun gameRunning() = MainActivityRuntime.eState.value.let { it == EmuState.RUNNING || it == EmuState.PAUSED }

/**
 * With no game running: starts the library's game at [path], to load [slot] (the autosave when null)
 * once it runs, and calls [onBack] in the same main-thread step, as starting the game ends the screen's
 * scope. False when the library has no game at that path.
 */
internal suspend fun bootWithState(path: String?, slot: Int?, onBack: () -> Unit): Boolean {
    // Only the cached library is read. The first game whose path equals path is used; no match
    // gives false.
    val game = GameLibraryRepository(MainActivityRuntime.appContext).loadCached().games
        .firstOrNull { MainActivityRuntime.gamePath(it) == path } ?: return false
    withContext(Dispatchers.Main) {
        // A null slot means the autosave, so loadAutosave is set exactly in that case.
        MainActivityRuntime.launchGame(game, slot, loadAutosave = slot == null)
        onBack()
    }
    return true
}
