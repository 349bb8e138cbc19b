/*
 * Draws the library text-entry keyboard from the state held in the LibraryKeyboard object. When
 * useSystemIme is set, the platform input field is shown instead. Otherwise the current text or
 * the placeholder is drawn, followed by one Row of KeyCaps for each entry in rows. A click moves
 * the focus row and column to that key before pressKey is called.
 */
package com.selritix.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun placeholderText() {
    Text(LibraryKeyboard.placeholder.value)
}

@Composable
fun keyboardLayout() {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        with(LibraryKeyboard) {
            if (useSystemIme.value) {
                SystemImeField()
            } else {
                // An empty text falls back to the placeholder, and the color switches to
                // onSurfaceVariant so the hint looks muted.
                val display = text.value.ifEmpty { placeholder.value }
                val displayColor = if (text.value.isEmpty()) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                }
                Text(
                    text = display,
                    modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                    color = displayColor,
                    fontSize = 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                rows.forEachIndexed { ir, row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        row.forEachIndexed { ic, key ->
                            // Highlight the focused key, and the shift key while shift is active.
                            val selected = (LibraryKeyboard.row.intValue == ir && col.intValue == ic) ||
                                (key == "shift" && shifted.value)
                            KeyCap(glyphOf(key), selected, weightOf(key)) {
                                // For example, clicking the key at ir = 2 and ic = 3 sets the
                                // focus to row 2, column 3, so that cap is drawn as selected on
                                // the next recomposition.
                                LibraryKeyboard.row.intValue = ir
                                col.intValue = ic
                                pressKey(key)
                            }
                        }
                    }
                }
            }
        }
    }
}
