package com.selritix.ui.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.text.format.DateFormat
import android.text.format.Formatter
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import com.selritix.FilenameParser
import com.selritix.GameInfo
import com.selritix.PlayTime
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import unnamed.d82
import unnamed.h30

/** Copies texts of the Info page to the clipboard, with a toast. */
internal class InfoClipboard(private val ctx: Context) : h30, d82 {
    fun copy(text: String) {
        (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(ctx, I18n.get("info.copied").replace("%s", text), Toast.LENGTH_SHORT).show()
    }
}

/** One line naming the game: title and serial. */
fun gameSummary(game: GameInfo): String = listOfNotNull(game.title, game.serialNumber).joinToString(" · ")

/** Where the game file is, readable: the path of a file, the decoded Uri of a document. */
private fun gamePath(game: GameInfo): String =
    if (game.uri.scheme == "file" || game.uri.scheme == null) game.uri.path.orEmpty() else Uri.decode(game.uri.toString())

/** Details that need a Context: file size, play time and last played, as label → value. */
fun onGameInfo(ctx: Context, game: GameInfo): List<Pair<String, String>> {
    val size = runCatching { DocumentFile.fromSingleUri(ctx, game.uri)?.length() ?: 0L }.getOrDefault(0L)
    val seconds = PlayTime.secondsFor(game.settingsKey)
    val last = PlayTime.lastPlayed(game.settingsKey)
    return listOf(
        I18n.get("info.size") to if (size > 0) Formatter.formatShortFileSize(ctx, size) else "",
        I18n.get("info.playTime") to I18n.get("info.playTime.value").replace("%d", (seconds / 3600).toString())
            .replace("%m", (seconds / 60 % 60).toString()),
        I18n.get("info.lastPlayed") to if (last > 0) DateFormat.getDateFormat(ctx).format(last) else "",
    )
}

/** A filename tag chip's description. */
fun onInfoText(tag: String): String = I18n.get("info.tag").replace("%s", tag)

/** Tap on a filename tag: copies it. */
fun onInfoTag(clipboard: h30, tag: String): Any = (clipboard as InfoClipboard).copy(tag)

/** Tap on an info row: copies its value. */
fun onInfoLabel(clipboard: d82, label: String): Any = (clipboard as InfoClipboard).copy(label)

/** Picker result: writes the game's info as text into the document [uri]; true when written. */
fun openUri(ctx: Context, game: GameInfo, uri: Uri?): Boolean {
    if (uri == null) return false
    val text = buildString {
        appendLine(gameSummary(game))
        appendLine(gamePath(game))
        onGameInfo(ctx, game).forEach { (k, v) -> if (v.isNotEmpty()) appendLine("$k: $v") }
    }
    val ok = runCatching { ctx.contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) } != null }.getOrDefault(false)
    Toast.makeText(ctx, I18n.get(if (ok) "info.exported" else "info.exportFailed"), Toast.LENGTH_SHORT).show()
    return ok
}

/** The Info page of [game]: title, serial, path and file details (tap to copy), its filename tags, and export. */
@Composable
fun InfoTab(game: GameInfo) {
    val ctx = LocalContext.current
    val clipboard = remember(ctx) { InfoClipboard(ctx) }
    val details = remember(game) { onGameInfo(ctx, game) }
    val tags = remember(game) { FilenameParser.parse(game.uri.lastPathSegment.orEmpty()).second }
    val export = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("text/plain")) { uri ->
        openUri(ctx, game, uri)
    }
    Column {
        Text(gameSummary(game), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
        (listOf(
            str("info.title") to game.title,
            str("info.serial") to game.serialNumber.orEmpty(),
            str("info.path") to gamePath(game),
        ) + details).forEach { (label, value) ->
            Column(Modifier.clickable(enabled = value.isNotEmpty()) { onInfoLabel(clipboard, value) }) { Ps1InfoRow(label, value) }
        }
        if (tags.isNotEmpty()) Row(Modifier.padding(vertical = 6.dp)) {
            tags.forEach { tag ->
                Text(
                    tag,
                    Modifier.padding(end = 8.dp).clip(RoundedCornerShape(12.dp))
                        .background(MaterialTheme.colorScheme.secondaryContainer)
                        .semantics { contentDescription = onInfoText(tag) }
                        .clickable { onInfoTag(clipboard, tag) }.padding(horizontal = 10.dp, vertical = 4.dp),
                    color = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
        }
        Ps1ActionRow(str("info.export"), "info:export", str("info.export.note")) {
            export.launch(game.title + ".txt")
        }
    }
}
