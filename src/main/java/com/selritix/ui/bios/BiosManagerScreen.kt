/*
 * Lists the installed BIOS files and lets the user pick one, then use it globally, use it for the
 * current game or delete it. Each recomposition reads the view model's state, and each BIOS action
 * goes back to the view model. Two remembered values drive the screen. One holds the picked row,
 * which shows the action row. The other holds the row awaiting delete confirmation. Confirming a
 * delete clears both. Any error in the state appears in a dialog until clearError is called.
 */
package com.selritix.ui.bios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.GameInfo
import com.selritix.i18n.str
import java.io.File

// ── Button and dialog labels (i18n) ──────────────────────────────────────────
internal val l_deleteConfirm: @Composable RowScope.() -> Unit = {
    Text(str("action.delete"), color = MaterialTheme.colorScheme.error)
}
internal val l_cancel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
/**
 * Title slots take no RowScope, unlike the button labels, which are passed as a button's content.
 */
internal val l_deleteTitle: @Composable () -> Unit = { Text(str("action.delete")) }
internal val l_ok: @Composable RowScope.() -> Unit = { Text(str("action.ok")) }
internal val l_title: @Composable () -> Unit = { Text(str("setup.page.bios.title")) }
internal val l_useGlobal: @Composable RowScope.() -> Unit = { Text(str("bios.useGlobal")) }
internal val l_thisGame: @Composable RowScope.() -> Unit = { Text(str("bios.thisGame")) }
internal val l_useSelected: @Composable RowScope.() -> Unit = { Text(str("setup.bios.useSelected")) }
internal val l_delete: @Composable RowScope.() -> Unit = { Text(str("action.delete")) }

/** A BIOS row's click: marks [bios] as the one the actions below apply to. */
fun onBiosSelect(bios: InstalledBios, pending: MutableState<in InstalledBios?>): Any = run { pending.value = bios }

/** The use-global button: the game follows the global BIOS again. */
fun useGlobalBios(vm: BiosManagerViewModel): Any = vm.useGlobal()

@Composable
fun BiosManagerScreen(onBack: () -> Unit, game: GameInfo?) {
    val vm: BiosManagerViewModel = viewModel()
    // Keyed on game, so load runs on first composition and again only when a different game is
    // passed.
    LaunchedEffect(game) { vm.load(game) }
    val ui = vm.state.value
    // The BIOS the action row works on; null hides that row. It lives only while this screen stays
    // composed.
    val pending = remember { mutableStateOf<InstalledBios?>(null) }
    // When this is non-null, the dialog slot shows a delete confirmation for that entry.
    val confirmDelete = remember { mutableStateOf<InstalledBios?>(null) }
    // The delete and error dialogs can both be up at once. Confirming a delete also clears
    // pending, so the action row stops offering the removed file.
    ManagerFrame(title = l_title, onBack = onBack, dialog = {
        confirmDelete.value?.let { b ->
            ManagerDialog(l_deleteTitle, onDismiss = { confirmDelete.value = null }, buttons = {
                TextButton(onClick = { confirmDelete.value = null }, content = l_cancel)
                TextButton(onClick = { vm.delete(b); confirmDelete.value = null; pending.value = null }, content = l_deleteConfirm)
            }) { Text(b.file.name) }
        }
        ui.error?.let { msg ->
            ManagerDialog({ Text(str("bios.error")) }, onDismiss = vm::clearError, buttons = {
                TextButton(onClick = vm::clearError, content = l_ok)
            }) { Text(msg) }
        }
    }) {
        // The list below still renders while busy, so old entries stay visible during work.
        if (ui.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The per-game line and the this-game button only appear when the state carries a gameKey.
        if (ui.gameKey != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // %s gets only the file name of the per-game path, for example /bios/a.bin gives
                // a.bin, or the global label when there is no per-game BIOS.
                Text(str("bios.gameUses").replace("%s", ui.perGameBios?.let { File(it).name } ?: str("bios.global")), Modifier.weight(1f))
                // Going back to global is offered only while a per-game BIOS is set.
                if (ui.perGameBios != null) TextButton(onClick = { useGlobalBios(vm) }, content = l_useGlobal)
            }
        }
        // Waits for busy to end, so the empty message does not flash during loading.
        if (!ui.busy && ui.items.isEmpty()) Text(str("bios.none"), Modifier.padding(top = 16.dp))
        LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Rows are keyed by file path, so LazyColumn needs each path to be unique in items.
            items(ui.items, key = { it.file.path }) { b ->
                val picked = pending.value?.file == b.file
                // File equality compares paths, so the highlight survives a reload that builds new
                // InstalledBios objects for the same files.
                Card(
                    onClick = { onBiosSelect(b, pending) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = if (picked) CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors(),
                ) {
                    Column(Modifier.padding(12.dp)) {
                        Text(b.file.name, style = MaterialTheme.typography.titleMedium)
                        // Empty region or version strings are filtered out, and the size is
                        // divided by 1024 to fill %d.
                        Text((listOf(b.info.region, b.info.version) + str("bios.size").replace("%d", (b.info.size / 1024).toString()))
                            .filter { it.isNotEmpty() }.joinToString(" · "))
                        // Both marks can show on one entry, when it is the global choice and also
                        // this game's override.
                        val marks = listOfNotNull(
                            str("bios.global").takeIf { b.selected },
                            str("bios.thisGame").takeIf { ui.perGameBios == b.file.absolutePath },
                        )
                        if (marks.isNotEmpty()) Text(marks.joinToString(" · "), color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
        pending.value?.let { b ->
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Pending is not cleared here, so the row stays picked after applying it.
                Button(onClick = { vm.select(b) }, content = l_useSelected)
                if (ui.gameKey != null) OutlinedButton(onClick = { vm.useForGame(b) }, content = l_thisGame)
                // Delete only opens the confirmation; the view model is called from the dialog.
                TextButton(onClick = { confirmDelete.value = b }, content = l_delete)
            }
        }
    }
}
