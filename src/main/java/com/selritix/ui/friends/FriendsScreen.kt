/*
 * Shows the friends service from DiscordPresence: a connect control that matches its status, any
 * error, and, while connected, the player's own presence and the friend list. Every value is read
 * from DiscordPresence state, so the screen redraws as the connection moves between Disconnected,
 * Connecting and Connected. FriendsGlyphWithBadge draws the matching icon, which carries a badge
 * only while connected.
 */
package com.selritix.ui.friends

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selritix.DiscordPresence
import com.selritix.DiscordPresence.Status
import com.selritix.i18n.str
import com.selritix.ui.bios.ManagerFrame

@Composable
fun FriendsScreen(onBack: () -> Unit) {
    // Status is read once per composition and drives both the buttons and the list below them.
    val status = DiscordPresence.status.value
    ManagerFrame(title = { Text(str("friends.title")) }, onBack = onBack) {
        Column(Modifier.padding(top = 12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // When the service is not available, only the unavailable label is drawn;
            // return@Column skips the rest of the column.
            if (!DiscordPresence.available) {
                unavailableLabel()
                return@Column
            }
            // The error text replaces %s in the "friends.failed" string.
            DiscordPresence.error.value?.let { Text(str("friends.failed").replace("%s", it), color = MaterialTheme.colorScheme.error) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each status shows one control: Connect when disconnected, a spinner with Cancel
                // while connecting, and Disconnect once connected.
                when (status) {
                    Status.Disconnected -> Button(onClick = DiscordPresence::connect) { connectLabel() }
                    Status.Connecting -> {
                        CircularProgressIndicator(Modifier.size(24.dp))
                        TextButton(onClick = DiscordPresence::cancel) { cancelLabel() }
                    }
                    Status.Connected -> TextButton(onClick = DiscordPresence::disconnect) { disconnectLabel() }
                }
            }
            if (status == Status.Connected) {
                // Shows the player's own activity in "friends.playing", or the idle string when
                // there is none.
                Text(DiscordPresence.presence.value?.let { str("friends.playing").replace("%s", it) } ?: str("friends.idle"))
                LazyColumn {
                    items(DiscordPresence.friends.value) { f ->
                        Row(Modifier.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(f.name, Modifier.padding(end = 8.dp))
                            // A friend with no activity is shown as offline.
                            Text(f.activity ?: str("friends.offline"), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/** A person glyph in [tint], with a green badge while the friends service is connected. */
@Composable
fun FriendsGlyphWithBadge(tint: Color, size: Dp) {
    val badge = DiscordPresence.status.value == Status.Connected
    Canvas(Modifier.size(size)) {
        // The shapes are placed as fractions of the shorter side.
        val s = this.size.minDimension
        // Head: a circle of radius 0.2 centred at (0.5, 0.3).
        drawCircle(tint, radius = s * 0.2f, center = Offset(s * 0.5f, s * 0.3f))
        // Body: the top half of an oval 0.7 wide and 0.8 high whose top edge is at 0.55, so the
        // half-oval ends at 0.95; useCenter fills it as a wedge.
        drawArc(tint, 180f, 180f, true, Offset(s * 0.15f, s * 0.55f), Size(s * 0.7f, s * 0.8f))
        // The badge sits in the top-right corner with radius 0.16.
        if (badge) drawCircle(Color(0xFF3BA55C), radius = s * 0.16f, center = Offset(s * 0.84f, s * 0.16f))
    }
}
