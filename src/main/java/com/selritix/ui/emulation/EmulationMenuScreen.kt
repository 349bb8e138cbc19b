package com.selritix.ui.emulation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.ui.friends.FriendsGlyphWithBadge

/**
 * The button labels are top-level values, so the same lambda instance is passed on every
 * recomposition.
 */
private val cancelButton: @Composable RowScope.() -> Unit = {
    Text(str("action.cancel"))
}

private val closeButton: @Composable RowScope.() -> Unit = {
    Text(str("action.close"))
}

/**
 * The Box centres the 19dp glyph inside 11dp horizontal and 9dp vertical padding.
 */
private val friendsGlyph: @Composable () -> Unit = {
    Box(
        Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        FriendsGlyphWithBadge(MaterialTheme.colorScheme.onSurface, 19.dp)
    }
}

/**
 * White bold label with no background of its own; the surrounding container must supply contrast.
 */
private val hcBadge: @Composable () -> Unit = {
    Text(
        "HC",
        Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
        color = Color.White,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall,
    )
}
