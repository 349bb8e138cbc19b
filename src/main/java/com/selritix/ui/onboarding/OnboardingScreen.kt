/*
 * Draws the first-run setup as four pages whose number is held in OnboardingViewModel.page,
 * animating between them with enterTransition and exitTransition. The games folder and extra BIOS
 * folders come from the system folder picker and go to the view model, which scans them again for
 * BIOS images. The BIOS page lists those candidates and copies the chosen one through useBios. A
 * fixed bottom row moves the page number back and forth and calls finish on the last page. The
 * small RowScope composables only supply button labels from string keys.
 */
package com.selritix.ui.onboarding

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsLogo

/**
 * Renders nothing, for a content slot that should stay empty.
 */
@Composable private fun emptyContentFn() {}
/**
 * Used at the top of the welcome and done pages. Every other page gets emptyContentFn instead.
 */
@Composable private fun logoContentFn() {
    // Box centers the logo in whatever space the slot gives it.
    Box(contentAlignment = Alignment.Center) { ArmsLogo(Modifier, false) }
}

// Label tombol; receiver adalah RowScope dari konten tombol.
@Composable
private fun RowScope.chooseButton() {
    Text(str("setup.button.choose"))
}

@Composable
private fun RowScope.pickFolderButton() {
    Text(str("setup.button.pickDifferentFolder"))
}

/**
 * Same label as pickFolderButton; both read one string key.
 */
@Composable
private fun RowScope.pickFolderAltButton() {
    Text(str("setup.button.pickDifferentFolder"))
}

@Composable
private fun RowScope.removeButton() {
    // Error colour marks removal as the destructive choice.
    Text(str("setup.button.remove"), color = MaterialTheme.colorScheme.error)
}

@Composable
private fun RowScope.backButton() {
    Text(str("action.back"))
}

@Composable
private fun RowScope.okButton() {
    Text(str("action.ok"))
}

@Composable
private fun welcomeHeading() {
    Text(str("setup.welcome.heading"))
}

/** Page transition of the setup: the next page slides in from the side it is on. */
fun enterTransition(scope: AnimatedContentTransitionScope<Int>): EnterTransition {
    // Direction comes from the page numbers, so the pages must stay numbered in display order.
    val forward = scope.targetState > scope.initialState
    // The offset lambda receives the full width. Going forward, for example from page 1 to 2, the
    // new page starts one width to the right. Going back, it starts one width to the left.
    return slideInHorizontally { if (forward) it else -it } + fadeIn()
}

fun exitTransition(scope: AnimatedContentTransitionScope<Int>): ExitTransition {
    val forward = scope.targetState > scope.initialState
    // Mirrors enterTransition: going forward the old page leaves to the left, going back it leaves
    // to the right, so both pages move the same way.
    return slideOutHorizontally { if (forward) -it else it } + fadeOut()
}

private fun folderName(dir: String) = Uri.decode(dir).removePrefix("file://").substringAfterLast(':')

/**
 * First-run setup: welcome, the games folder (chosen, changed or removed), the BIOS found there, done.
 * Finishing completes setup, which starts the core and shows the library.
 */
@Composable
fun OnboardingScreen() {
    val vm = viewModel<OnboardingViewModel>()
    // Reading intValue here makes the screen recompose when the view model changes the page.
    val page = vm.page.intValue
    val folder = vm.folder
    // The picker returns null when the user cancels, and the folder then stays as it was.
    val pickFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) vm.setFolder(uri.toString())
    }
    // Folders picked here only add places to search for a BIOS. They never become the games
    // folder.
    val pickBiosFolder = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri ->
        if (uri != null) vm.addBiosFolder(uri.toString())
    }
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(Modifier.fillMaxSize().padding(24.dp)) {
            // weight(1f) gives the page all the height left above the bottom button row, and each
            // page scrolls on its own inside it.
            AnimatedContent(page, Modifier.weight(1f).fillMaxWidth(), transitionSpec = { enterTransition(this) togetherWith exitTransition(this) }) { p ->
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    if (p == OnboardingViewModel.PAGE_WELCOME || p == OnboardingViewModel.PAGE_DONE) logoContentFn() else emptyContentFn()
                    val style = MaterialTheme.typography.headlineSmall
                    when (p) {
                        OnboardingViewModel.PAGE_WELCOME -> {
                            ProvideTextStyle(style) { welcomeHeading() }
                            Text(str("setup.welcome.body"))
                        }
                        OnboardingViewModel.PAGE_FOLDER -> {
                            Text(str("setup.page.folder.title"), style = style)
                            // The stored folder string is shown through folderName, or the none
                            // text when no folder is set.
                            Text(folder?.let(::folderName) ?: str("setup.folder.none"))
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // With no folder yet there is one primary choose button. Once a
                                // folder is set it can be changed or removed; removing sets it
                                // back to null, which disables OK below.
                                if (folder == null) {
                                    Button({ pickFolder.launch(null) }) { chooseButton() }
                                } else {
                                    OutlinedButton({ pickFolder.launch(null) }) { pickFolderButton() }
                                    TextButton({ vm.setFolder(null) }) { removeButton() }
                                }
                            }
                        }
                        OnboardingViewModel.PAGE_BIOS -> {
                            Text(str("setup.page.bios.title"), style = style)
                            // findBios fills this asynchronously, so the list may be empty at
                            // first and fill in later.
                            val list = vm.candidates.value
                            if (list.isEmpty()) Text(str("setup.bios.none"))
                            // A tap anywhere on the row, or on its radio button, selects the
                            // candidate by its path.
                            list.forEach { c ->
                                Row(
                                    Modifier.fillMaxWidth().clickable { vm.selected.value = c.path },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    RadioButton(vm.selected.value == c.path, { vm.selected.value = c.path })
                                    Column {
                                        Text(c.name)
                                        // Empty region or version parts are dropped. The size uses
                                        // integer division, so 524288 bytes shows as 512 KiB.
                                        Text(
                                            listOf(c.info.region, c.info.version, "${c.info.size / 1024} KiB").filter { it.isNotEmpty() }.joinToString(" · "),
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                }
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                // The tap looks up the selected path in the current list and
                                // passes the match to useBios, which moves to the done page itself
                                // once the copy succeeds.
                                Button({ list.firstOrNull { it.path == vm.selected.value }?.let(vm::useBios) }, enabled = vm.selected.value != null) {
                                    Text(str("setup.bios.useSelected"))
                                }
                                OutlinedButton({ pickBiosFolder.launch(null) }) { pickFolderAltButton() }
                            }
                        }
                        else -> {
                            Text(str("setup.page.done.title"), style = style)
                            Text(str("setup.done.body"))
                        }
                    }
                }
            }
            Row(Modifier.fillMaxWidth()) {
                // There is no back button on the welcome page, so the page number never goes below
                // 0.
                if (page > OnboardingViewModel.PAGE_WELCOME) TextButton({ vm.page.intValue = page - 1 }) { backButton() }
                Spacer(Modifier.weight(1f))
                // OK advances one page, or finishes setup on the done page. It is disabled on the
                // folder page until a folder is set. The BIOS page can be passed without choosing
                // a BIOS.
                Button(
                    { if (page == OnboardingViewModel.PAGE_DONE) vm.finish() else vm.page.intValue = page + 1 },
                    enabled = page != OnboardingViewModel.PAGE_FOLDER || folder != null,
                ) { okButton() }
            }
        }
    }
}
