/*
 * An app-wide on-screen keyboard: open stores the starting text, a hint and a callback, and every
 * edit hands the whole new text to that callback, so the search follows each keystroke. row and
 * col hold the gamepad focus; move changes them and pressKey acts on the key name taken from rows.
 * The ime key switches to SystemImeField, which writes through the same onKeyText path.
 */
package com.selritix.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.selritix.ui.common.initialPadFocus
import java.util.Locale

/** The on-screen keyboard of the library search, for gamepad and touch; it can hand over to the system IME. */
object LibraryKeyboard {
    val visible = mutableStateOf(false)
    val text = mutableStateOf("")
    val placeholder = mutableStateOf("")
    val useSystemIme = mutableStateOf(false)
    val row = mutableIntStateOf(0)
    val col = mutableIntStateOf(0)
    val shifted = mutableStateOf(false)
    /**
     * This is replaced on each open; before the first open, edits go nowhere.
     */
    private var onChange: (String) -> Unit = {}

    /**
     * Names longer than one letter are function keys; single characters are typed as shown. The
     * rows hold 10, 10, 10, 10 and 4 keys.
     */
    val rows = listOf(
        "1234567890".map(Char::toString),
        "qwertyuiop".map(Char::toString),
        "asdfghjkl'".map(Char::toString),
        listOf("shift") + "zxcvbnm-".map(Char::toString) + "back",
        listOf("ime", "space", "clear", "done"),
    )

    /**
     * Focus returns to the top-left key and the system IME is turned off; shift keeps its last
     * state.
     */
    fun open(initial: String, hint: String, change: (String) -> Unit) {
        text.value = initial
        placeholder.value = hint
        onChange = change
        useSystemIme.value = false
        row.intValue = 0
        col.intValue = 0
        visible.value = true
    }

    fun close() {
        visible.value = false
    }

    /**
     * Ordinary keys are uppercased with Locale.ROOT while shift is on, so case follows no regional
     * rules.
     */
    fun glyphOf(key: String): String = when (key) {
        "shift" -> "⇧"
        "back" -> "⌫"
        "space" -> "␣"
        "ime" -> "⌨"
        "clear" -> "✕"
        "done" -> "✓"
        else -> if (shifted.value) key.uppercase(Locale.ROOT) else key
    }

    /**
     * These weights share out a row's width: space takes four times a letter key.
     */
    fun weightOf(key: String): Float = when (key) {
        "space" -> 4f
        "shift", "back", "ime", "clear", "done" -> 1.5f
        else -> 1f
    }

    fun pressKey(key: String) {
        when (key) {
            "shift" -> shifted.value = !shifted.value
            "back" -> onKeyText(text.value.dropLast(1))
            "space" -> onKeyInput(" ")
            "ime" -> useSystemIme.value = true
            "clear" -> onKeyText("")
            "done" -> close()
            else -> {
                // The glyph is what gets typed, so a shifted letter goes in uppercase; shift then
                // drops after that one character.
                onKeyInput(glyphOf(key))
                shifted.value = false
            }
        }
    }

    /** Moves the key focus, staying inside the rows. */
    fun move(dx: Int, dy: Int) {
        // The row moves first, then the column is clamped to the new row's length: column 9 moving
        // down from row 3 to row 4, which has 4 keys, lands on column 3, "done".
        row.intValue = (row.intValue + dy).coerceIn(0, rows.lastIndex)
        col.intValue = (col.intValue + dx).coerceIn(0, rows[row.intValue].lastIndex)
    }

    /** Replaces the whole text: the system IME field, clear and backspace. */
    @JvmStatic
    fun onKeyText(value: String): Any {
        // text is set before the callback, so later appends build on the new value.
        text.value = value
        onChange(value)
        return Unit
    }

    /** Appends typed characters: a key of the grid, or a hardware keyboard's character while the keyboard is up. */
    @JvmStatic
    fun onKeyInput(chars: String): Any = onKeyText(text.value + chars)

    @Composable
    fun SystemImeField() {
        // The IME's action key closes the keyboard; text was already delivered on each change.
        OutlinedTextField(
            value = text.value,
            onValueChange = ::onKeyText,
            modifier = Modifier.fillMaxWidth().initialPadFocus(),
            placeholder = { placeholderText() },
            singleLine = true,
            keyboardActions = KeyboardActions { close() },
        )
    }
}

/** One key of the on-screen keyboard; [selected] marks the gamepad focus (or an active shift). */
@Composable
fun RowScope.KeyCap(label: String, selected: Boolean, weight: Float, onClick: () -> Unit) {
    // A selected key swaps to primary colors for both its fill and its label.
    val colors = MaterialTheme.colorScheme
    Box(
        Modifier.weight(weight).height(40.dp).clip(RoundedCornerShape(8.dp))
            .background(if (selected) colors.primary else colors.surfaceVariant).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = if (selected) colors.onPrimary else colors.onSurfaceVariant)
    }
}
