/*
 * Lays out the manager pages and their in-page dialogs. ManagerFrame stacks a header row (back
 * button, title, actions) over the content in a column, inside a Box so that the dialog slot
 * paints over the whole page. ManagerDialog fills ModalPanel with a title, a scrolling body and a
 * right-aligned button row.
 */
package com.selritix.ui.bios

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.navigation.ModalPanel

/**
 * The page frame of the manager and online screens: back button, title, actions, then [content];
 * [dialog] is drawn over the page.
 */
@Composable
internal fun ManagerFrame(
    title: @Composable () -> Unit,
    onBack: () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
    dialog: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Children of the Box paint in order, so dialog() draws over the column.
        Box {
            Column(Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onBack) { Text(str("action.back")) }
                    // weight(1f) gives the title all the width left over, which pushes the actions
                    // to the right edge.
                    Row(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                        // The title defaults to titleLarge unless it sets its own style.
                        ProvideTextStyle(MaterialTheme.typography.titleLarge, title)
                    }
                    actions()
                }
                content()
            }
            // The default dialog draws nothing.
            dialog()
        }
    }
}

/** A dialog drawn inside the page: [title], [content] (scrolling when tall), then [buttons] at the end; a tap outside dismisses. */
@Composable
internal fun ManagerDialog(
    title: @Composable () -> Unit,
    onDismiss: () -> Unit,
    buttons: @Composable RowScope.() -> Unit,
    content: @Composable ColumnScope.() -> Unit = {},
) {
    // The weight on the body below means ModalPanel lays its content out in a column.
    ModalPanel(onDismiss) {
        ProvideTextStyle(MaterialTheme.typography.titleLarge, title)
        // weight(1f, false) caps the body at the space left without stretching it, so tall content
        // scrolls and the buttons stay visible.
        Column(Modifier.weight(1f, false).verticalScroll(rememberScrollState()), Arrangement.spacedBy(12.dp), content = content)
        // The buttons are aligned to the end of a full-width row.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, content = buttons)
    }
}
