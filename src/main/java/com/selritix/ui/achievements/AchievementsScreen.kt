/*
 * Renders the achievements screen from the snapshot in AchievementsViewModel's state: an account
 * row with login, logout and reset actions, a list-filter chip row, a toast-filter chip row, and a
 * lazy list of achievements grouped under subset headers. The small label composables supply
 * localized text through str, except raTitle and the star badge, which use fixed text.
 * achievementsContent keeps an achievement when the list filter's matches accepts whether its id
 * is in the unlocked set. Credentials typed into the login dialog reach the view model only when
 * OK is pressed, and a non-null error stays in its own dialog until clearError is called.
 */
package com.selritix.ui.achievements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.str
import com.selritix.ui.bios.ManagerDialog
import com.selritix.ui.bios.ManagerFrame
import signin.AchievementsService

/** Dismiss / cancel button. */
@Composable fun RowScope.cancelButton()  { Text(str("action.cancel")) }

/** Generic OK button. */
@Composable fun RowScope.okButton()      { Text(str("action.ok")) }


/** Button label for opening the RetroAchievements website. */
@Composable
fun RowScope.openWebsiteButton() { Text(str("ra.website.open")) }

/** Star glyph centred in a box. */
@Composable fun achievementStarBadge() { Box(contentAlignment = Alignment.Center) { Text("★") } }

@Composable fun usernameLabel() { Text(str("ralogin.username.label")) }

@Composable // Dialog title
fun raTitle()                { Text("RetroAchievements") }

@Composable fun passwordLabel() { Text(str("ralogin.password.label")) }

@Composable fun apiKeyLabel()                { Text(str("ra.library.apiKey")) }

/**
 * As RowScope extensions, these labels can only be called inside a Row's content, such as a
 * dialog's button row.
 */
@Composable fun  RowScope.resetButton()                 { Text(str("action.reset")) }
@Composable fun  RowScope.serverResetButton()           { Text(str("ra.server.reset")) }

@Composable // Logout button
fun RowScope.logoutButton()          { Text(str("ra.account.logout")) }

/** A list-filter chip's click. */
fun applyScreenFilter(onFilter: (AchFilter) -> Any?, filter: AchFilter): Any? = onFilter.invoke(filter)

/** An unlock-toast-filter chip's click. */
fun applyToastFilter(onFilter: (AchFilter) -> Any?, filter: AchFilter): Any? = onFilter.invoke(filter)

/** The achievements [ui]'s list filter lets through. */
fun achievementsContent(ui: AchievementsUiState): List<AchievementsService.Achievement> =
    ui.achievements.filter { ui.filter.matches(it.id in ui.unlocked) }

/**
 * Draws one chip for each AchFilter entry and marks the chip equal to current as selected. Each
 * label key is "ach.filter." plus the entry name in lower case.
 */
@Composable
private fun FilterRow(label: String, current: AchFilter, kind: Int, onPick: (AchFilter) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The fixed 120dp label width lines up the chips of the list row and the toast row.
        Text(label, Modifier.width(120.dp))
        AchFilter.entries.forEach { f ->
            val click = remember(onPick, f) { AchievementsScreenSupplier(onPick, f, kind) }
            // The click object is remembered per onPick and filter pair, so it is rebuilt only
            // when one of them changes. kind is passed along unchanged.
            FilterChip(selected = f == current, onClick = { click.invoke() }, label = { Text(str("ach.filter." + f.name.lowercase())) })
        }
    }
}

@Composable
fun AchievementsScreen(onBack: () -> Unit) {
    // viewModel() returns the instance scoped to the current owner, so recomposition reuses it
    // instead of creating a new one.
    val vm: AchievementsViewModel = viewModel()
    // Keyed on vm, so refresh runs when this instance enters composition, not on every
    // recomposition.
    LaunchedEffect(vm) { vm.refresh() }
    val ui = vm.state.value
    // remember keeps this flag across recompositions but not across a configuration change.
    val login = remember { mutableStateOf(false) }
    // The login dialog and the error dialog can both be shown at the same time.
    ManagerFrame(title = { raTitle() }, onBack = onBack, dialog = {
        if (login.value) {
            // These fields are remembered inside the if, so closing the dialog discards them and
            // the next opening starts with empty fields.
            val user = remember { mutableStateOf("") }
            val password = remember { mutableStateOf("") }
            val apiKey = remember { mutableStateOf("") }
            // OK starts login and closes the dialog at once, without waiting for the result.
            ManagerDialog({ raTitle() }, onDismiss = { login.value = false }, buttons = {
                TextButton(onClick = { login.value = false }) { cancelButton() }
                TextButton(onClick = { vm.login(user.value, password.value, apiKey.value); login.value = false }) { okButton() }
            }) {
                OutlinedTextField(user.value, { user.value = it }, label = { usernameLabel() }, singleLine = true)
                // PasswordVisualTransformation only masks what is displayed; password.value still
                // holds the plain text.
                OutlinedTextField(password.value, { password.value = it }, label = { passwordLabel() }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation())
                OutlinedTextField(apiKey.value, { apiKey.value = it }, label = { apiKeyLabel() }, singleLine = true)
            }
        }
        ui.error?.let { msg ->
            ManagerDialog({ raTitle() }, onDismiss = vm::clearError, buttons = { TextButton(onClick = vm::clearError) { okButton() } }) { Text(msg) }
        }
    }) {
        if (ui.busy) LinearProgressIndicator(Modifier.fillMaxWidth())
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The "%s" in the account string is replaced by the user name. weight(1f) makes the
            // text take up the free space, which pushes the buttons to the right edge.
            Text(ui.user?.let { str("ra.account").replace("%s", it) } ?: str("ra.loggedOut"), Modifier.weight(1f))
            if (ui.user == null) Button(onClick = { login.value = true }) { Text(str("ra.login")) }
            else {
                TextButton(onClick = vm::logout) { logoutButton() }
                TextButton(onClick = vm::reset) { resetButton() }
                // Server reset appears only when a serial is known.
                if (ui.serial != null) TextButton(onClick = vm::serverReset) { serverResetButton() }
            }
        }
        // kind is 0 for the list filter and 1 for the toast filter.
        FilterRow(str("ach.filter.list"), ui.filter, 0, vm::setFilter)
        FilterRow(str("ach.filter.toast"), ui.toastFilter, 1, vm::setToastFilter)
        // This message appears only when a user is logged in but there is no serial.
        if (ui.user != null && ui.serial == null) Text(str("ach.noGame"), Modifier.padding(top = 12.dp))
        val shown = achievementsContent(ui)
        LazyColumn(Modifier.padding(top = 8.dp)) {
            // An achievement is shown only under the subset whose id equals its subsetId, so an
            // achievement with no matching subset never appears.
            ui.subsets.forEach { sub ->
                item(key = "s" + sub.id) {
                    // The count uses the unfiltered list. With 3 unlocked and numAchievements 10,
                    // the header reads 3/10 whatever filter is selected.
                    Text("${sub.title} · ${ui.achievements.count { it.subsetId == sub.id && it.id in ui.unlocked }}/${sub.numAchievements}",
                        Modifier.padding(vertical = 6.dp), style = MaterialTheme.typography.titleSmall)
                }
                items(shown.filter { it.subsetId == sub.id }, key = { it.id }) { a ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The fixed 28dp box keeps titles aligned whether or not a star is drawn.
                        Box(Modifier.width(28.dp)) { if (a.id in ui.unlocked) achievementStarBadge() }
                        Column(Modifier.weight(1f)) {
                            Text(a.title)
                            Text(a.description, style = MaterialTheme.typography.bodySmall)
                        }
                        // The "%d" in the points string is replaced by the achievement's points.
                        Text(str("ach.points").replace("%d", a.points.toString()))
                    }
                }
            }
        }
    }
}
