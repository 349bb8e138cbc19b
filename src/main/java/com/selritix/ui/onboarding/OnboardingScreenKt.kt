package com.selritix.ui.onboarding

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.selritix.i18n.str
import com.selritix.ui.common.ArmsLogo

/**
 * Renders nothing, for a content slot that should stay empty.
 */
@Composable private fun emptyContentFn() {}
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
