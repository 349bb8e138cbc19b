/*
 * Parses a plain-text cheats file into named cheats and shows them with switches. The file path,
 * the master switch and the enabled cheat names are stored through Ps1SettingsStore for the
 * current game's settings key, or globally when no game is loaded. Picking a document copies it
 * into app storage at a fixed path derived from that key, saves the path and clears the enabled
 * names. A pick counter is bumped so that the file is parsed again even though the path is
 * unchanged.
 */
package com.selritix.ui.cheats

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.config.Ps1Settings
import com.selritix.config.Ps1SettingsStore
import com.selritix.i18n.str
import com.selritix.runtime.MainActivityRuntime
import com.selritix.ui.bios.ManagerFrame
import java.io.File

/**
 * Immutable; the parser replaces a cheat with a new one to add codes.
 */
class Cheat(val name: String, val codes: List<String>)

/**
 * Cheats file format (plain text): a line `[Name]` or `#Name` starts a cheat, the following lines up
 * to the next such line are its codes, blank lines are skipped. Enabled cheats are kept by name.
 */
fun parseCheats(text: String): List<Cheat> {
    /**
     * Example: "#A", "1 2", "", "[B]", "3" gives A with codes ["1 2"] and B with ["3"]. Lines
     * before the first header are dropped.
     */
    val out = ArrayList<Cheat>()
    for (raw in text.lines()) {
        val line = raw.trim()
        when {
            line.isEmpty() -> {}
            // The "#" check comes first, and a line like "[X" with no closing bracket counts as a
            // code.
            line.startsWith("#") -> out += Cheat(line.drop(1).trim(), emptyList())
            line.startsWith("[") && line.endsWith("]") -> out += Cheat(line.substring(1, line.length - 1).trim(), emptyList())
            // The last cheat is rebuilt with a new list that has the line appended.
            out.isNotEmpty() -> out[out.lastIndex] = out.last().let { Cheat(it.name, it.codes + line) }
        }
    }
    return out
}

/** The cheats of the current game's cheats file (or the global one), with on and off switches. */
@Composable
fun Ps1CheatsScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    val game = MainActivityRuntime.currentGame.value
    val gameKey = game?.settingsKey
    // Settings are loaded again whenever the game key changes.
    var settings by remember(gameKey) { mutableStateOf(Ps1SettingsStore.load(ctx, gameKey)) }
    // The state takes the value that update() returns, so the screen shows what the store holds.
    val update = { t: (Ps1Settings) -> Ps1Settings -> settings = Ps1SettingsStore.update(ctx, gameKey, t) }
    // Each pick is copied to the same path, so the picks are counted to parse the new file.
    var picks by remember { mutableStateOf(0) }
    val cheats = remember(settings.cheatsFile, picks) {
        // A blank path, a missing file or a read error gives an empty list.
        runCatching { parseCheats(File(settings.cheatsFile).readText()) }.getOrDefault(emptyList())
    }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) runCatching {
            // Characters other than letters, digits, '.', '_' and '-' become '_', e.g. the key "A
            // B:1" gives "A_B_1.cht", and "global.cht" when there is no game.
            val dst = File(ctx.filesDir, "cheats/" + (gameKey ?: "global").replace(Regex("[^A-Za-z0-9._-]"), "_") + ".cht")
            dst.parentFile?.mkdirs()
            // A null stream fails the !! and the exception is caught by runCatching, so that pick
            // changes nothing.
            ctx.contentResolver.openInputStream(uri)!!.use { input -> dst.outputStream().use { input.copyTo(it) } }
            // A new file starts with no cheats enabled.
            update { it.copy(cheatsFile = dst.path, cheatsEnabledCodes = emptyList()) }
            picks++
        }
    }
    ManagerFrame(
        title = { Text(str("cheats.title")) },
        onBack = onBack,
        actions = { TextButton(onClick = { picker.launch(arrayOf("*/*")) }) { Text(str("cheats.choose")) } },
    ) {
        Text(game?.title ?: str("cheats.global"), style = MaterialTheme.typography.titleMedium)
        Text(settings.cheatsFile.ifBlank { str("cheats.noFile") }, style = MaterialTheme.typography.labelSmall)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(str("cheats.enabled"), Modifier.weight(1f))
            Switch(checked = settings.cheatsEnabled, onCheckedChange = { on -> update { it.copy(cheatsEnabled = on) } })
        }
        HorizontalDivider()
        if (cheats.isEmpty()) Text(str("cheats.none"), Modifier.padding(top = 12.dp))
        LazyColumn {
            items(cheats) { c ->
                Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(c.name)
                        Text(c.codes.joinToString("  "), style = MaterialTheme.typography.bodySmall)
                    }
                    // Switches are matched by name, so cheats with the same name turn on and off
                    // together, and they are disabled while the master switch is off.
                    Switch(
                        checked = c.name in settings.cheatsEnabledCodes,
                        enabled = settings.cheatsEnabled,
                        onCheckedChange = { on ->
                            update { s -> s.copy(cheatsEnabledCodes = if (on) s.cheatsEnabledCodes + c.name else s.cheatsEnabledCodes - c.name) }
                        },
                    )
                }
            }
        }
    }
}
