/*
 * Small composables for the home screen: localized labels and dialog texts, a loading panel and a
 * divider for the games grid. Each label reads its text from a string key through str. The grid
 * pieces take a LazyGridItemScope receiver, so they can only be called from inside a lazy grid
 * item. The button labels take a RowScope receiver, so they can only be placed inside a Row.
 */
package com.selritix.ui.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str

@Composable
internal fun LazyGridItemScope.gamesPanel() {
    // The panel only shows a centered spinner in a full-width box with a fixed 240 dp height.
    Box(modifier = Modifier.fillMaxWidth().height(240.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
internal fun LazyGridItemScope.divider() {
    // The outline color at 34% opacity keeps the line faint, and the 8 dp vertical padding spaces
    // it from the grid items above and below.
    HorizontalDivider(
        modifier = Modifier.padding(vertical = 8.dp),
        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.34f),
    )
}

@Composable
internal fun RowScope.cancelLabel() {
    // Same name as the friends-screen cancel label, but this is a separate function in another
    // package and reads the generic action key.
    Text(str("action.cancel"))
}

@Composable
internal fun RowScope.exitLabel() {
    Text(str("games.toolbar.exit"))
}

@Composable
internal fun exitTitle() {
    Text(str("games.exit.title"))
}

@Composable
internal fun clearAllLabel() {
    // Colored with onSurfaceVariant and given its own padding, so the text sits muted inside
    // whatever clickable area wraps it.
    Text(
        str("games.recent.clearAll"),
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
internal fun exitMessage() {
    Text(str("games.exit.message"))
}
