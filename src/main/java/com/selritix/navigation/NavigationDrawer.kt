package com.selritix.navigation

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str
import unnamed.k93

@Composable
internal fun k93.toolbarExitLabel() {
    Text(str("games.toolbar.exit"))
}

@Composable
internal fun exitDialogTitle() {
    Text(str("games.exit.title"))
}

@Composable
internal fun k93.cancelButtonLabel() {
    Text(str("action.cancel"))
}

@Composable
internal fun exitDialogMessage() {
    Text(str("games.exit.message"))
}
