package com.selritix.ui.common

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.CustomDriver
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.ui.settings.Ps1ActionRow
import kotlinx.coroutines.launch

// Button labels of the custom driver section.
internal val driverGet: @Composable RowScope.() -> Unit = { Text(str("backend.driver.get")) }

// Delete label, drawn in the theme's error color.
internal val actionDelete: @Composable RowScope.() -> Unit = {
    Text(str("action.delete"), color = MaterialTheme.colorScheme.error)
}

/**
 * Import button label, kept as a top-level value so every caller passes the same lambda instance
 * to its button.
 */
internal val driverImport: @Composable RowScope.() -> Unit = { Text(str("backend.driver.import")) }

/** Makes [id] (null = the system driver) the driver the core uses. */
fun selectDriver(id: String?) = CustomDriver.select(id)

/** Click of an installed driver: selects it, or goes back to the system driver when it was selected; true when now selected. */
fun driverItem(d: CustomDriver.InstalledDriver): Boolean {
    val on = CustomDriver.selected.value != d.id
    selectDriver(if (on) d.id else null)
    return on
}

/** Installed drivers (select, delete), the server's driver list (download) and import from a file. */
@Composable
fun DriverManagerSection() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val installed = remember { mutableStateOf(CustomDriver.installed(ctx)) }
    val remote = remember { mutableStateOf<List<CustomDriver.RemoteDriver>>(emptyList()) }
    val loadingRemote = remember { mutableStateOf(false) }
    val busyId = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { CustomDriver.load() }
    val refresh = { installed.value = CustomDriver.installed(ctx) }
    val okMsg = str("backend.driver.installed")
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { importDriver(uri, ctx, refresh, busyId, message, okMsg, I18n.get("backend.driver.importFailed")) }
    }
    val selected = CustomDriver.selected.value
    Column {
        Text(str("backend.driver.title"), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
        Ps1ActionRow(
            label = str("backend.driver.system"),
            focusKey = "driver:system",
            note = if (selected == null) str("backend.driver.inUse") else null,
        ) { selectDriver(null) }
        installed.value.forEach { d ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Ps1ActionRow(d.name, "driver:${d.id}", if (selected == d.id) str("backend.driver.inUse") else null) { driverItem(d) }
                }
                TextButton(onClick = {
                    GlobalConfirm.ask(I18n.get("backend.driver.delete"), d.name, I18n.get("action.delete"), true, {}) {
                        CustomDriver.delete(ctx, d.id)
                        refresh()
                    }
                }, content = actionDelete)
            }
        }
        Row(Modifier.padding(vertical = 6.dp)) {
            OutlinedButton(onClick = {
                loadingRemote.value = true
                scope.launch { loadRemoteDrivers(remote, loadingRemote) }
            }, enabled = !loadingRemote.value, content = driverGet)
            OutlinedButton(onClick = { picker.launch(arrayOf("application/zip", "application/octet-stream")) },
                modifier = Modifier.padding(start = 8.dp), enabled = busyId.value == null, content = driverImport)
        }
        if (loadingRemote.value) Text(str("backend.driver.loading"))
        CustomDriver.lastError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        remote.value.forEach { rd ->
            Ps1ActionRow(
                label = rd.name,
                focusKey = "remote:${rd.id}",
                note = if (busyId.value == rd.id) str("backend.driver.downloading") else str("backend.driver.download"),
            ) {
                if (busyId.value == null) {
                    scope.launch { downloadAndInstall(rd, ctx, refresh, busyId, message, okMsg, I18n.get("backend.driver.downloadFailed")) }
                }
            }
        }
        message.value?.let { Text(it, Modifier.padding(vertical = 4.dp)) }
    }
}
