/*
 * Draws the library's game cards in four forms: grid, list, recent row and shelf. The grid, recent
 * and shelf cards share Cover, which shows the downloaded art when its file decodes and otherwise
 * the title on a colour derived from the title. The list card uses only that colour, as a swatch.
 * A tap selects, opens or launches depending on the form; a long press or the ⋮ handle opens the
 * game menu, and selected draws a focus ring or a highlight.
 */
package com.selritix.ui.home

import android.graphics.BitmapFactory
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.selritix.GameInfo
import com.selritix.LibraryTitles
import com.selritix.core.Ps1Covers

/**
 * Shared by covers, focus rings, reflections and list rows, so their corners match.
 */
private val coverShape = RoundedCornerShape(10.dp)

/** The cover tint of a game, picked from its title so a game keeps its colour. */
private fun coverColor(game: GameInfo) = Color.hsv((game.title.hashCode() and 0x7fffffff) % 360f, 0.45f, 0.42f)

/** The game's downloaded cover art (Ps1Covers), or its title on a tinted tile; [selected] draws the focus ring. */
@Composable
private fun Cover(game: GameInfo, selected: Boolean, modifier: Modifier) {
    // With no cover serial there is no file, and the title tile is shown.
    val file = game.coverSerial?.let { Ps1Covers.coverFile(LocalContext.current, it) }
    // Keyed on the path and the modification time, so a cover downloaded or replaced later is
    // decoded again, while an unchanged file is not decoded on every recomposition.
    val art = remember(file?.path, file?.lastModified()) {
        // A missing file, or one BitmapFactory cannot decode, yields null, which falls back to the
        // title.
        file?.takeIf { it.isFile }?.let { BitmapFactory.decodeFile(it.path)?.asImageBitmap() }
    }
    // The border is 3 dp in the primary colour when selected, and 0 dp and transparent otherwise.
    Box(
        modifier.clip(coverShape).background(coverColor(game))
            .border(if (selected) 3.dp else 0.dp, if (selected) MaterialTheme.colorScheme.primary else Color.Transparent, coverShape),
        contentAlignment = Alignment.Center,
    ) {
        if (art != null) Image(art, game.title, Modifier.matchParentSize(), contentScale = ContentScale.Crop)
        else Text(game.title, Modifier.padding(8.dp), color = Color.White, textAlign = TextAlign.Center, maxLines = 4,
            overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelLarge)
    }
}

/** The "more" handle that opens a game's menu. */
@Composable
private fun MenuHandle(onMenu: () -> Unit, modifier: Modifier = Modifier) {
    Text("⋮", modifier.clickable(onClick = onMenu).padding(horizontal = 10.dp, vertical = 4.dp))
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GameGridCard(game: GameInfo, selected: Boolean, onSelect: () -> Unit, onOpen: () -> Unit, onMenu: () -> Unit) {
    Column(Modifier.padding(6.dp)) {
        Box {
            // A tap selects the game and then opens it; a long press opens the menu.
            Cover(game, selected, Modifier.fillMaxWidth().aspectRatio(0.72f).combinedClickable(onLongClick = onMenu) {
                onSelect()
                onOpen()
            })
            // Drawn after the cover in the Box, so it sits on top of the cover and takes taps at
            // the top-right corner.
            MenuHandle(onMenu, Modifier.align(Alignment.TopEnd))
        }
        // Titles under grid covers follow the LibraryTitles switch.
        if (LibraryTitles.show.value) {
            Text(game.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
fun GameListCard(game: GameInfo, selected: Boolean, onSelect: () -> Unit, onMenu: () -> Unit) {
    // A tap on the row only selects; the list card has no open action of its own.
    Surface(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp).clickable(onClick = onSelect),
        shape = coverShape,
        color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surface.copy(alpha = 0.78f),
        contentColor = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
    ) {
        Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A plain swatch in the cover colour, without the art.
            Box(Modifier.size(36.dp, 50.dp).clip(coverShape).background(coverColor(game)))
            Column(Modifier.weight(1f)) {
                Text(game.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
                // Serial and media type are joined with a dot. An empty media type is dropped, so
                // a game with neither shows an empty line.
                Text(listOfNotNull(game.serialNumber, game.mediaType.ifEmpty { null }).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            MenuHandle(onMenu)
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RecentGameCard(game: GameInfo, selected: Boolean, onLaunch: () -> Unit, onMenu: () -> Unit) {
    // A tap launches the game at once, without selecting it first.
    Cover(game, selected, Modifier.padding(4.dp).width(96.dp).aspectRatio(0.72f).combinedClickable(onLongClick = onMenu, onClick = onLaunch))
}

/** A shelf cover standing on the shelf, with its mirror image fading below it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ShelfGameCard(
    game: GameInfo,
    coverWidth: Dp,
    reflectionHeight: Dp,
    selected: Boolean,
    onLaunch: (GameInfo) -> Unit,
    onDetails: (GameInfo) -> Unit,
) {
    // coverWidth includes the 6 dp padding on each side.
    Column(Modifier.width(coverWidth).padding(horizontal = 6.dp)) {
        // A tap launches the game; a long press opens its details.
        Cover(game, selected, Modifier.fillMaxWidth().aspectRatio(0.72f)
            .combinedClickable(onLongClick = { onDetails(game) }) { onLaunch(game) })
        // The reflection is the cover colour fading from 35% alpha to transparent over
        // reflectionHeight, not a copy of the art.
        Box(
            Modifier.fillMaxWidth().height(reflectionHeight).padding(top = 2.dp).clip(coverShape)
                .background(Brush.verticalGradient(listOf(coverColor(game).copy(alpha = 0.35f), Color.Transparent))),
        )
    }
}
