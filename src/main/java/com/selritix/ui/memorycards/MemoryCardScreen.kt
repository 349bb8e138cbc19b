/*
 * Shows MemoryCardViewModel's slots as cards, the actions for the selected slot, and dialogs for
 * erasing and for results. Import and export go through system document pickers. The picker
 * callbacks receive only a uri, so the slot is stored in target before launching and read back
 * when the result arrives. Every action is disabled while the view model is busy.
 */
package com.selritix.ui.memorycards

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.str
import com.selritix.ui.bios.ManagerDialog
import com.selritix.ui.bios.ManagerFrame
import java.text.DateFormat
import java.util.Date

/** A slot's create button: writes a formatted card into [slot]. */
fun onSlotAction(vm: MemoryCardViewModel, slot: MemoryCardSlot): Any = vm.createFormatted(slot)

/** A slot card's click: makes [slot] the one the actions apply to. */
fun onSlotSelect(slot: MemoryCardSlot, selected: MutableState<in MemoryCardSlot?>): Any = run { selected.value = slot }

/**
 * The memory card manager.
 */
@Composable
fun MemoryCardScreen(onBack: () -> Unit) {
    val vm: MemoryCardViewModel = viewModel()
    // load runs once for each view model instance.
    LaunchedEffect(vm) { vm.load() }
    val ui = vm.state.value
    // Slots are compared by number, not by object, so the selection survives reloads that produce
    // new slot objects.
    val selected = remember { mutableStateOf<MemoryCardSlot?>(null) }
    // A non-null value shows the erase confirmation for that slot.
    val confirmErase = remember { mutableStateOf<MemoryCardSlot?>(null) }
    val target = remember { mutableStateOf<MemoryCardSlot?>(null) }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        val s = target.value
        // A cancelled picker gives a null uri and nothing happens.
        if (uri != null && s != null) vm.import(s, uri)
    }
    // The file name suggested to the picker is the slot's own file name.
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        val s = target.value
        if (uri != null && s != null) vm.export(s, uri)
    }
    // The erase dialog erases only on its confirm button. An error takes precedence over a
    // message, and both are dismissed through dismissMessage.
    ManagerFrame(title = { Text(str("memcard.title")) }, onBack = onBack, dialog = {
        confirmErase.value?.let { s ->
            ManagerDialog({ Text(str("memcard.eraseTitle")) }, onDismiss = { confirmErase.value = null }, buttons = {
                TextButton(onClick = { confirmErase.value = null }, content = cancelButton)
                TextButton(onClick = { vm.erase(s); confirmErase.value = null }, content = eraseConfirmButton)
            }) { Text(str("memcard.eraseMessage").replace("%d", s.slot.toString())) }
        }
        (ui.error ?: ui.message)?.let { msg ->
            ManagerDialog({ Text(str("memcard.title")) }, onDismiss = vm::dismissMessage, buttons = {
                TextButton(onClick = vm::dismissMessage, content = okButton)
            }) { Text(msg) }
        }
    }) {
        Text(ui.directory, style = MaterialTheme.typography.labelSmall)
        // The bar shows both while loading and while an action runs.
        if (ui.loading || ui.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        ui.slots.forEach { s ->
            Card(
                onClick = { onSlotSelect(s, selected) },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                colors = if (selected.value?.slot == s.slot) CardDefaults.cardColors(MaterialTheme.colorScheme.primaryContainer) else CardDefaults.cardColors(),
            ) {
                Column(Modifier.padding(12.dp)) {
                    // "%d" is replaced with the slot number, and the file name follows.
                    Text(str("memcard.slot").replace("%d", s.slot.toString()) + " · " + s.file.name, style = MaterialTheme.typography.titleMedium)
                    Text(
                        when {
                            // Sizes are whole KiB by integer division: 131072 bytes shows 128.
                            !s.exists -> str("memcard.empty")
                            else -> str("memcard.size").replace("%d", (s.sizeBytes / 1024).toString()) + " · " +
                                DateFormat.getDateTimeInstance().format(Date(s.modifiedAt))
                        }
                    )
                    // This warning appears only for files that exist but have a size the view
                    // model does not accept.
                    if (s.exists && !s.isValidSize) Text(str("memcard.invalid"), color = MaterialTheme.colorScheme.error)
                }
            }
        }
        // The selected slot is looked up in the current list, so the buttons reflect its current
        // exists state; if the slot vanishes, the row of actions hides.
        ui.slots.firstOrNull { it.slot == selected.value?.slot }?.let { s ->
            Row(Modifier.padding(top = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = { target.value = s; importer.launch(arrayOf("*/*")) }, enabled = !ui.busy, content = importButton)
                if (s.exists) {
                    Button(onClick = { target.value = s; exporter.launch(s.file.name) }, enabled = !ui.busy, content = exportButton)
                    // Erase only opens the confirmation; the erase happens in the dialog.
                    TextButton(onClick = { confirmErase.value = s }, enabled = !ui.busy, content = eraseButton)
                } else {
                    // An empty slot offers only import or creating a formatted card.
                    Button(onClick = { onSlotAction(vm, s) }, enabled = !ui.busy, content = createFormattedCardButton)
                }
            }
        }
    }
}
