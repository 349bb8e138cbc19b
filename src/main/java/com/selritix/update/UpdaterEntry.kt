/*
 * Draws the in-app updater panel from the current Updater state, with a status area above a row of
 * actions. Both the status block and the action row branch on the same snapshot s, so they always
 * describe one state. Each button hands control back to Updater through check, download, later or
 * cancel, and Updater then moves the state on.
 */
package com.selritix.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.selritix.BuildConfig
import com.selritix.i18n.str

// Label contents for the updater's buttons
@Composable internal fun RowScope.checkButtonContent() { Text(str("update.check")) }
@Composable internal fun RowScope.cancelButtonContent() { Text(str("action.cancel")) }
@Composable internal fun RowScope.installButtonContent() { Text(str("update.install")) }
@Composable internal fun RowScope.installRetryContent() { Text(str("update.install")) }
@Composable internal fun RowScope.laterButtonContent() { Text(str("update.later")) }

/** The updater's panel (for About or the General page): check, offer, download progress, errors. */
@Composable
fun UpdaterEntry() {
    // Builds without the updater flag draw nothing, and no Updater state is read.
    if (!BuildConfig.IN_APP_UPDATER) return
    val ctx = LocalContext.current
    // A single snapshot is taken so the status text and the buttons below come from the same
    // state.
    val s = Updater.state.value
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        when (s) {
            is UpdateState.Available -> {
                // The localized string carries a %s placeholder, which is filled by plain text
                // replacement rather than by format rules.
                Text(str("update.available").replace("%s", s.version))
                if (s.notes.isNotBlank()) Text(s.notes)
            }
            is UpdateState.Downloading -> {
                // pct is taken as 0–100 and scaled to the indicator's 0–1 range, so 45 draws as
                // 0.45.
                LinearProgressIndicator({ s.pct / 100f }, Modifier.fillMaxWidth())
                Text(str("update.downloading").replace("%d", s.pct.toString()))
            }
            UpdateState.UpToDate -> Text(str("update.upToDate"))
            is UpdateState.Error -> Text(str("update.error").replace("%s", s.msg))
            // Checking has no known progress, so the indicator is built without a progress value.
            UpdateState.Checking -> LinearProgressIndicator(Modifier.fillMaxWidth())
            // Idle shows no status text, only the check button below.
            UpdateState.Idle -> {}
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            when (s) {
                is UpdateState.Available -> {
                    // download receives the whole Available state, so the APK URL and version
                    // travel with the click.
                    Button(onClick = { Updater.download(ctx, s) }) { installButtonContent() }
                    TextButton(onClick = Updater::later) { laterButtonContent() }
                }
                is UpdateState.Downloading, UpdateState.Checking -> TextButton(onClick = Updater::cancel) { cancelButtonContent() }
                is UpdateState.Error -> {
                    // A retry reuses Updater.release when one is kept. Without it, the only way
                    // back is a fresh check.
                    val r = Updater.release
                    if (r != null) Button(onClick = { Updater.download(ctx, r) }) { installRetryContent() }
                    else Button(onClick = Updater::check) { checkButtonContent() }
                    TextButton(onClick = Updater::later) { laterButtonContent() }
                }
                else -> Button(onClick = Updater::check) { checkButtonContent() }
            }
        }
    }
}
