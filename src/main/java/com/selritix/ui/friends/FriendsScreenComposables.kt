/*
 * Supplies the localized label texts for the friends screen, each read from a string key through
 * str. The connect, cancel and disconnect labels take a RowScope receiver, so they can only be
 * called inside a Row.
 */
package com.selritix.ui.friends

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

@Composable
internal fun RowScope.connectLabel() {
    Text(str("friends.connect"))
}

@Composable
internal fun unavailableLabel() {
    // Unlike the other labels, this one sets the small body style and has no RowScope receiver, so
    // it can be placed outside a Row.
    Text(str("friends.unavailable"), style = MaterialTheme.typography.bodySmall)
}

@Composable
internal fun RowScope.cancelLabel() {
    Text(str("friends.cancel"))
}

@Composable
internal fun RowScope.disconnectLabel() {
    Text(str("friends.disconnect"))
}
