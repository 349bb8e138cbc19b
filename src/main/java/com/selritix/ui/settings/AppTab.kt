/*
 * Builds the General settings page and the background jobs it starts. AppTab reads preference
 * state during composition and writes each change back through that preference's setter. The same
 * state then redraws the row. File pickers for the music track and for backups hand their results
 * to AppJobs. AppJobs runs work in its own MainScope and keeps the status and busy flags the page
 * shows, so jobs keep running after the page is gone. Log export goes through
 * DiagnosticExportGate, and its result appears as a toast.
 */
package com.selritix.ui.settings

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.documentfile.provider.DocumentFile
import com.selritix.DiagnosticExportGate
import com.selritix.LibraryMusic
import com.selritix.LibraryRecentShelf
import com.selritix.LibraryTitles
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.runtime.applyInstanceOrientation
import com.selritix.ui.common.GlobalConfirm
import com.selritix.ui.common.SettingGridRow
import com.selritix.ui.common.SettingSegmentedRow
import com.selritix.ui.common.SettingSliderRow
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.theme.BootLogoPreferences
import com.selritix.ui.theme.LauncherOrientationPreferences
import com.selritix.ui.theme.LibraryChromePreferences
import com.selritix.ui.theme.ThemeMode
import com.selritix.ui.theme.ThemePreferences
import com.selritix.ui.theme.ToolbarPositionPreferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.d82

/**
 * Runs the gated log export and shows one message for each of its three outcomes. The `when` is
 * used as a value and has no else branch, so a new Result value will not compile until it is given
 * a message key here.
 */
internal suspend fun showLogExportResult(context: Context) {
    // Export blocks on IO; the toast below runs afterwards, back on the caller's dispatcher (Main).
    val result = withContext(Dispatchers.IO) {
        exportLogsResult(context)
    }

    val messageKey = when (result) {
        DiagnosticExportGate.Result.SUCCESS -> "app.logs.saved"
        DiagnosticExportGate.Result.FAILED -> "app.logs.failed"
        DiagnosticExportGate.Result.BUSY -> "app.logs.busy"
    }
    Toast.makeText(context, I18n.get(messageKey), Toast.LENGTH_LONG).show()
}

/** A custom theme colour offered by the General page's colour menu. */
internal class ColorChoice(val argb: Int) : d82

/** Takes the colour picked in the dropdown and closes it. */
fun onDropdownSelect(choice: d82, expanded: MutableState<*>): Any {
    // Only ColorChoice values may be passed in. Any other d82 makes this cast throw.
    ThemePreferences.setCustomColor((choice as ColorChoice).argb)
    // Setting the flag to false also changes the DisposableEffect key in AppTab, whose dispose
    // then clears the controller layer.
    @Suppress("UNCHECKED_CAST")
    (expanded as MutableState<Boolean>).value = false
    return Unit
}

/**
 * This is the theme grid's callback. AppTab re-reads ThemePreferences.mode, so choosing Custom
 * adds the colour row and leaving it removes that row.
 */
fun selectTheme(mode: ThemeMode): Any {
    ThemePreferences.set(mode)
    return Unit
}

/**
 * Literals above Int.MAX_VALUE are Long, so toInt() keeps their low 32 bits. A full-alpha value
 * becomes a negative Int with the same bit pattern, which Color(Int) accepts.
 */
private val CustomColors = listOf(0xFF6FE3F5, 0xFF3DA5FF, 0xFF8E7CFF, 0xFFFF6FAE, 0xFFFF5A5A, 0xFFFFA24C, 0xFF5BD67A, 0xFFF2D24B)
    .map { ColorChoice(it.toInt()) }

/**
 * The DisposableEffect and every colour item's controllerFocusable use this same name, so the pad
 * reaches only the menu items while the menu is open.
 */
private const val ColorLayer = "app:colors"

/**
 * Drops the alpha byte and zero-pads to six upper-case digits: 0xFF123456 gives "#123456", and
 * 0x00000ABC gives "#000ABC".
 */
private fun hex(argb: Int) = "#%06X".format(argb and 0xFFFFFF)

/** Jobs the General page starts; they run on, and keep their status, when the page closes. */
object AppJobs {
    // Nothing in this file cancels this scope, so its jobs run on after AppTab leaves composition
    // and finish on the main thread.
    private val scope = MainScope()
    // A null status makes the page show its default note instead. The busy flags stop a second job
    // of the same kind from starting.
    val coverStatus = mutableStateOf<String?>(null)
    val coversBusy = mutableStateOf(false)
    val backupStatus = mutableStateOf<String?>(null)
    val backupBusy = mutableStateOf(false)

    fun downloadCovers(ctx: Context) {
        // The flag is checked and raised before the launch, so a second tap while covers are
        // downloading returns at once. runCovers receives both states to update.
        if (coversBusy.value) return
        coversBusy.value = true
        scope.launch { runCovers(ctx, coverStatus, coversBusy) }
    }

    fun exportTo(ctx: Context, uri: Uri) {
        // The busy check for backups sits in AppTab's rows, before the picker opens. This method
        // only raises the flag and passes both states on.
        backupBusy.value = true
        scope.launch { exportBackup(ctx, uri, backupBusy, backupStatus) }
    }

    fun importFrom(ctx: Context, uri: Uri) {
        backupBusy.value = true
        scope.launch { importBackup(ctx, uri, backupBusy, backupStatus) }
    }

    fun exportLogs(ctx: Context) {
        // No busy flag is used here. An export that overlaps another is reported by the gate as
        // BUSY.
        scope.launch { showLogExportResult(ctx) }
    }
}

/** Writes the diagnostics report for the user to collect; BUSY while another export runs. */
internal suspend fun exportLogsResult(context: Context): DiagnosticExportGate.Result =
    DiagnosticExportGate.run { logPickerResult(context).length() > 0 }

/** The General page: theme, library look, launcher, music, language, covers, backup and logs. */
@Composable
fun AppTab() {
    val ctx = LocalContext.current
    // Reading .value during composition makes the page recompose when the mode changes.
    val mode = ThemePreferences.mode.value
    // Each label key comes from the enum name; for example, Custom gives "app.theme.Custom".
    SettingGridRow(str("app.theme"), ThemeMode.entries, mode, { I18n.get("app.theme.${it.name}") }, columns = 5) { selectTheme(it) }
    if (mode == ThemeMode.Custom) {
        // Remembered only while the Custom block is composed, so switching theme away and back
        // starts with the menu closed.
        val expanded = remember { mutableStateOf(false) }
        val current = ThemePreferences.customColor.value
        Box {
            Ps1ActionRow(str("app.theme.color"), "app:customColor", hex(current)) { expanded.value = true }
            // While the menu is open, the pad moves through its items only.
            DisposableEffect(expanded.value) {
                // When the key changes, the previous onDispose clears the layer before this runs
                // again. It is also cleared if the row leaves composition with the menu open.
                SettingsControllerNav.activeLayer.value = if (expanded.value) ColorLayer else null
                onDispose { SettingsControllerNav.activeLayer.value = null }
            }
            DropdownMenu(expanded.value, onDismissRequest = { expanded.value = false }) {
                CustomColors.forEach { c ->
                    val pick = { onDropdownSelect(c, expanded); Unit }
                    // The click and controller activation share the same pick lambda, so both
                    // store the colour and close the menu.
                    DropdownMenuItem(
                        text = { Text(hex(c.argb), color = Color(c.argb)) },
                        onClick = pick,
                        modifier = Modifier.controllerFocusable("color:${hex(c.argb)}", pick, layer = ColorLayer),
                    )
                }
            }
        }
    }
    SettingToggleRow(str("app.theme.oled"), ThemePreferences.oledBase.value, str("app.theme.oled.note")) { ThemePreferences.setOledBase(it) }
    SettingToggleRow(str("app.bootLogo"), BootLogoPreferences.enabled.value) { BootLogoPreferences.set(it) }
    // The segment values 0 to 3 are stored as they are, and their labels come from
    // "app.orientation.$it". The new mode is saved before applyInstanceOrientation is called.
    SettingSegmentedRow(str("app.orientation"), listOf(0, 1, 2, 3), LauncherOrientationPreferences.mode.value, { I18n.get("app.orientation.$it") }) {
        LauncherOrientationPreferences.set(it)
        applyInstanceOrientation()
    }
    SettingToggleRow(str("app.library.search"), LibraryChromePreferences.showSearch.value) { LibraryChromePreferences.setShowSearch(it) }
    // The slider covers 20 to 100 in steps of 10. Its float is rounded before saving, so 49.6 is
    // stored as 50.
    SettingSliderRow(
        str("app.library.opacity"), LibraryChromePreferences.libraryOpacity.value.toFloat(), 20f..100f, 10f,
        "${LibraryChromePreferences.libraryOpacity.value}%",
    ) { LibraryChromePreferences.setLibraryOpacity(it.roundToInt()) }
    SettingToggleRow(str("app.library.titles"), LibraryTitles.show.value) { LibraryTitles.set(it) }
    SettingToggleRow(str("app.library.recents"), LibraryRecentShelf.show.value) { LibraryRecentShelf.set(it) }
    // The value false stands for top and true for bottom.
    SettingSegmentedRow(str("app.toolbar"), listOf(false, true), ToolbarPositionPreferences.atBottom.value, {
        I18n.get(if (it) "app.toolbar.bottom" else "app.toolbar.top")
    }) { ToolbarPositionPreferences.set(it) }

    SettingToggleRow(str("app.music"), LibraryMusic.enabled.value) { LibraryMusic.set(ctx, it) }
    // Same pattern as the opacity slider, over 0 to 100 in steps of 5.
    SettingSliderRow(str("app.music.volume"), LibraryMusic.volumePercent.value.toFloat(), 0f..100f, 5f, "${LibraryMusic.volumePercent.value}%") {
        LibraryMusic.setVolume(it.roundToInt())
    }
    // The contract is remembered so the launcher keeps the same instance across recompositions. A
    // cancelled pick gives a null uri and is ignored.
    val track = rememberLauncherForActivityResult(remember { ActivityResultContracts.OpenDocument() }) { uri ->
        if (uri != null) {
            // Prefers the document's display name, then the URI's last path segment, and falls
            // back to empty when both are null.
            val name = DocumentFile.fromSingleUri(ctx, uri)?.name ?: uri.lastPathSegment.orEmpty()
            // A refused track only shows a toast, and the current setting is left in place.
            if (!LibraryMusic.setCustomTrack(ctx, uri, name)) Toast.makeText(ctx, I18n.get("app.music.trackFailed"), Toast.LENGTH_LONG).show()
        }
    }
    Ps1ActionRow(str("app.music.track"), "app:musicTrack", LibraryMusic.customName.value ?: str("app.music.track.default")) {
        track.launch(arrayOf("audio/*"))
    }
    // The clear row appears only once a custom track name is stored.
    if (LibraryMusic.customName.value != null) {
        Ps1ActionRow(str("app.music.track.clear"), "app:musicTrackClear") { LibraryMusic.clearCustomTrack(ctx) }
    }

    // Shows the language in its own tongue: the tag "de" displays as "Deutsch".
    Ps1ActionRow(str("app.language"), "app:language", Locale.forLanguageTag(I18n.language.value).let { it.getDisplayLanguage(it) }) {
        UiNavigator.navigate(AppRoute.Language)
    }
    Ps1ActionRow(str("app.covers"), "app:covers", AppJobs.coverStatus.value ?: str("app.covers.note")) {
        // The job can outlive this page, so it receives the application context rather than the
        // screen's.
        AppJobs.downloadCovers(ctx.applicationContext)
    }
    val export = rememberLauncherForActivityResult(remember { ActivityResultContracts.CreateDocument("application/zip") }) { uri ->
        if (uri != null) AppJobs.exportTo(ctx, uri)
    }
    // Both MIME types are accepted so that zip files reported as generic binary can still be
    // picked.
    val import = rememberLauncherForActivityResult(remember { ActivityResultContracts.OpenDocument() }) { uri ->
        if (uri != null) AppJobs.importFrom(ctx, uri)
    }
    val backupNote = AppJobs.backupStatus.value ?: str("app.backup.note")
    Ps1ActionRow(str("app.backup.export"), "app:backupExport", backupNote) {
        // Suggests a name built from the pattern backup-yyyyMMdd-HHmm.zip. Locale.US keeps the
        // digits ASCII whatever the device language.
        if (!AppJobs.backupBusy.value) export.launch("backup-" + SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(Date()) + ".zip")
    }
    Ps1ActionRow(str("app.backup.import"), "app:backupImport", str("app.backup.import.note")) {
        // Import asks for confirmation first; the picker opens only from the trailing lambda
        // passed to GlobalConfirm.ask.
        if (!AppJobs.backupBusy.value) GlobalConfirm.ask(
            I18n.get("app.backup.import"), I18n.get("app.backup.import.confirm"), I18n.get("app.backup.import"), true, {},
        ) { import.launch(arrayOf("application/zip", "application/octet-stream")) }
    }
    // Passes the screen context, which the toast in showLogExportResult then uses.
    Ps1ActionRow(str("app.logs"), "app:logs", str("app.logs.note")) { AppJobs.exportLogs(ctx) }
}
