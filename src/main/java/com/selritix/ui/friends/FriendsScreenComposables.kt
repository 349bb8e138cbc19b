package com.selritix.ui.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

@Composable
private fun RowScope.connectLabel() {
    Text(str("friends.connect"))
}

/**
 * Not a RowScope extension, so it can be used outside a Row; it uses the smaller body style.
 */
@Composable
private fun unavailableLabel() {
    Text(str("friends.unavailable"), style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun RowScope.cancelLabel() {
    Text(str("friends.cancel"))
}

@Composable
private fun RowScope.disconnectLabel() {
    Text(str("friends.disconnect"))
}
