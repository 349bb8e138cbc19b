/*
 * Builds the PS1 settings sheet in Compose. It has a header with a back button and a title, a tab
 * selector, and a scrolling page of rows. The page shows the entries of PS1_ROWS whose tab matches
 * the selected one. The sheet's scope is published through LocalPs1SettingsScope, and inside that
 * provider rememberPs1SettingsEditor loads the settings for the scope's game key, or global
 * settings when there is no scope. Each row reads the current Ps1Settings from editor.value and
 * writes through editor.update by applying its copy-returning setter. The editor is rebuilt
 * whenever the game key or the Ps1GameSettings.version counter changes.
 */
package com.selritix.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.MenuSfx
import com.selritix.config.Ps1GameSettings
import com.selritix.config.Ps1SettingsStore
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.ui.common.SettingSegmentedRow
import com.selritix.ui.common.SettingSliderRow
import com.selritix.ui.common.SettingToggleRow
import java.util.Locale
import kotlin.math.roundToInt

/** Clickable settings row; plays the select sound before running [onClick]. [focusKey] is the controller-focus key. */
@Composable
fun Ps1ActionRow(
    label: String,
    focusKey: String,
    note: String? = null,
    onClick: () -> Unit,
) {
    // Keyed on onClick, so a new wrapper is built only when the caller passes a different lambda.
    // Controller activation and touch share this wrapper, so the select sound plays either way.
    val clickSfx = remember(onClick) { { MenuSfx.play(MenuSfx.Event.SELECT); onClick() } }
    val c = MaterialTheme.colorScheme
    // The minimum height grows from 58dp to 74dp when a note line is present, which keeps rows
    // with a note from looking cramped.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(c.surfaceVariant.copy(alpha = 0.72f))
            .border(1.dp, c.outline.copy(alpha = 0.46f), RoundedCornerShape(22.dp))
            .controllerFocusable(focusKey, onClick = clickSfx)
            .clickable(onClick = clickSfx)
            .defaultMinSize(minHeight = if (note == null) 58.dp else 74.dp)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(label, color = c.primary, fontSize = 17.sp, fontWeight = FontWeight.SemiBold)
        if (note != null) {
            Spacer(Modifier.height(3.dp))
            Text(note, color = c.onSurfaceVariant, fontSize = 14.sp, lineHeight = 19.sp)
        }
    }
}

/** Read-only label/value row; a blank value is shown as a dash. */
@Composable
fun Ps1InfoRow(label: String, value: String, note: String? = null) {
    val c = MaterialTheme.colorScheme
    // ifBlank also covers whitespace-only values, so "" and "  " both render as the dash.
    val display = value.ifBlank { "—" }
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(c.surfaceVariant.copy(alpha = 0.55f))
            .border(1.dp, c.outline.copy(alpha = 0.36f), RoundedCornerShape(22.dp))
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The label and value split the width left after the marker and spacer in a 1 : 1.4 ratio,
        // so the value gets about 58%. Long values wrap to two lines and then end in an ellipsis.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = c.onSurface,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
            PerGameMarker(label)
            Spacer(Modifier.width(12.dp))
            Text(
                display,
                modifier = Modifier.weight(1.4f),
                color = c.primary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        if (note != null) {
            Spacer(Modifier.height(3.dp))
            Text(note, color = c.onSurfaceVariant, fontSize = 14.sp, lineHeight = 19.sp)
        }
    }
}

/** Editable single-line text row; keeps its own text state and reports every edit to [onValueChange]. */
@Composable
fun Ps1TextRow(
    label: String,
    value: String,
    focusKey: String,
    note: String? = null,
    placeholder: String? = null,
    onValueChange: (String) -> Unit,
) {
    // The local copy is keyed on value. A different value from the caller replaces whatever was
    // typed, while the caller's value stays the same the field keeps showing the user's own text.
    val text = remember(value) { mutableStateOf(value) }
    val fieldFocus = remember { FocusRequester() }
    val c = MaterialTheme.colorScheme
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(22.dp))
            .background(c.surfaceVariant.copy(alpha = 0.55f))
            .border(1.dp, c.outline.copy(alpha = 0.36f), RoundedCornerShape(22.dp))
            .controllerFocusable(focusKey, onClick = { runCatching { fieldFocus.requestFocus() } })
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                label,
                modifier = Modifier.weight(1f),
                color = c.onSurface,
                fontSize = 17.sp,
                fontWeight = FontWeight.Medium,
            )
            PerGameMarker(label)
        }
        Spacer(Modifier.height(6.dp))
        val fieldColors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = c.onSurface,
            unfocusedTextColor = c.onSurface,
            focusedBorderColor = c.primary,
            unfocusedBorderColor = c.outline.copy(alpha = 0.5f),
        )
        // Updates the local text first so the field redraws at once, then forwards the same string
        // to the caller.
        val onEdit = remember(text, onValueChange) {
            { newValue: String ->
                text.value = newValue
                onValueChange(newValue)
            }
        }
        OutlinedTextField(
            value = text.value,
            onValueChange = onEdit,
            modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus),
            placeholder = {
                if (placeholder != null) {
                    // The placeholder is drawn only when one was given, in a fixed gray that does
                    // not follow the theme.
                    Text(placeholder, color = Color(0xFF888888), fontSize = 14.sp)
                }
            },
            singleLine = true,
            colors = fieldColors,
        )
        if (note != null) {
            Spacer(Modifier.height(3.dp))
            Text(note, color = c.onSurfaceVariant, fontSize = 14.sp, lineHeight = 19.sp)
        }
    }
}

/** Editor for the current settings scope; reloads when the game key or the settings version changes. */
@Composable
internal fun rememberPs1SettingsEditor(): Ps1SettingsEditor {
    // The application context, not the activity, is what the store and the editor receive.
    val ctx = LocalContext.current.applicationContext
    val scope = LocalPs1SettingsScope.current
    val gameKey = scope?.gameKey
    // Reading intValue during composition subscribes this function to the version counter. A bump
    // recomposes it and changes the key of the remember below, which forces a fresh load.
    val tick = Ps1GameSettings.version.intValue
    // The settings are loaded once per (gameKey, tick) pair. A null gameKey loads the global
    // settings.
    val state = remember(gameKey, tick) { mutableStateOf(Ps1SettingsStore.load(ctx, gameKey)) }
    // The editor is keyed on the state object, so every reload produces a new editor bound to the
    // freshly loaded state.
    return remember(state, gameKey) {
        Ps1SettingsEditor(ctx, state, gameKey)
    }
}

/** The scope of the PS1 sheet being shown; null means global. */
internal val LocalPs1SettingsScope = staticCompositionLocalOf<Ps1SettingsScope?> { null }

/** Text of a choice: its "ps1.opt.<value>" text when there is one, else the value itself. */
private fun optionLabel(v: String): String = I18n.get("ps1.opt.$v").let { if (it == "ps1.opt.$v") v else it }

/**
 * Renders one row with the widget that matches its subtype. Every change calls editor.update with
 * the row's setter applied to the current settings as receiver.
 */
@Composable
private fun Ps1RowView(row: Ps1Row, editor: Ps1SettingsEditor) {
    val label = str(row.keys.labelKey)
    val s = editor.value
    when (row) {
        is Ps1Row.Toggle -> SettingToggleRow(label, row.get(s)) { v -> editor.update { row.set(this, v) } }
        is Ps1Row.Choice -> SettingSegmentedRow(label, row.options, row.get(s), ::optionLabel) { v -> editor.update { row.set(this, v) } }
        is Ps1Row.Slider -> {
            val v = row.get(s)
            // Steps of 1 or more show a whole number: step 10 and v = 120 with unit "%" gives
            // "120%". Finer steps show two decimals: step 0.05 and v = 1.333 gives "1.33".
            // Locale.US keeps the decimal point a dot.
            val shown = if (row.step >= 1f) v.roundToInt().toString() else "%.2f".format(Locale.US, v)
            SettingSliderRow(label, v, row.range, row.step, shown + row.unit) { x -> editor.update { row.set(this, x) } }
        }
        is Ps1Row.Text -> Ps1TextRow(label, row.get(s), "text:${row.keys.labelKey}") { v -> editor.update { row.set(this, v) } }
    }
    // Text rows already show the per-game marker beside their label, so only the other row kinds
    // get it here, on its own right-aligned line.
    if (row !is Ps1Row.Text) Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) { PerGameMarker(label) }
}

/**
 * The PS1 settings sheet for [scope] (a game's overrides, or global when null), one [Ps1Tab] page
 * at a time; the Bios page of the global scope also lists the library folders.
 */
@Composable
internal fun Ps1SettingsScreen(scope: Ps1SettingsScope?, onBack: () -> Unit, initialTab: Ps1Tab = Ps1Tab.Video) {
    // Keyed on initialTab, so opening the sheet with a different initial tab resets the selection.
    val tab = remember(initialTab) { mutableStateOf(initialTab) }
    val ctx = LocalContext.current.applicationContext
    // The scope must be provided before rememberPs1SettingsEditor runs, because that function
    // reads it from LocalPs1SettingsScope.
    CompositionLocalProvider(LocalPs1SettingsScope provides scope) {
        val editor = rememberPs1SettingsEditor()
        // True only when a scope exists and its perGame flag is set. A null scope is treated as
        // global.
        val perGame = scope?.perGame == true
        Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack, modifier = Modifier.controllerFocusable("ps1:back", onClick = onBack)) {
                    Text(str("action.back"))
                }
                // In per-game mode "%s" in the title text is replaced with the game title, falling
                // back to the game key and then to an empty string.
                Text(
                    if (perGame) str("ps1.title.game").replace("%s", scope?.gameTitle ?: scope?.gameKey.orEmpty()) else str("ps1.title"),
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // Tab labels come from "ps1.tab.<lowercased name>", for example Ps1Tab.Bios becomes
            // "ps1.tab.bios".
            SettingSegmentedRow(str("ps1.tabs"), Ps1Tab.entries, tab.value, { I18n.get("ps1.tab.${it.name.lowercase()}") }) {
                tab.value = it
            }
            // weight(1f) gives the page all height left under the header and tabs. Only this part
            // scrolls.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                // The context row appears only in global scope, and only when the scope carries a
                // contextTitle.
                if (!perGame && scope?.contextTitle != null) Ps1InfoRow(str("ps1.context"), scope.contextTitle)
                // Rows appear in their PS1_ROWS order.
                PS1_ROWS.filter { it.keys.tab == tab.value }.forEach { Ps1RowView(it, editor) }
                // The library folders section appears only on the Bios tab of the global sheet.
                if (tab.value == Ps1Tab.Bios && !perGame) LibraryFolders(editor)
                // The reset-all action is added after the rows of every tab, and only when the
                // sheet edits a single game.
                if (perGame) {
                    Ps1ActionRow(str("ps1.perGame.resetAll"), "ps1:resetAll", str("ps1.perGame.resetAll.note")) {
                        Ps1SettingsStore.clearAllOverrides(ctx, scope?.gameKey)
                    }
                }
            }
        }
    }
}
