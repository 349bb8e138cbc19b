/*
 * Holds composable label lambdas for memory card dialog buttons, each drawing one localized string
 * from str as Text inside a RowScope content slot. The two erase labels take the theme's error
 * color, so destructive actions stand out from the plain labels.
 */
package com.selritix.ui.memorycards

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

// ============================================================================
// Memory Cards buttons
// ============================================================================

internal val okButton: @Composable RowScope.() -> Unit = {
    Text(str("action.ok"))
}

internal val cancelButton: @Composable RowScope.() -> Unit = {
    Text(str("action.cancel"))
}

internal val importButton: @Composable RowScope.() -> Unit = {
    Text(str("action.import"))
}

internal val exportButton: @Composable RowScope.() -> Unit = {
    Text(str("action.export"))
}

/**
 * Uses the same key and error color as eraseConfirmButton, but the two are separate values, so
 * editing one leaves the other unchanged.
 */
internal val eraseButton: @Composable RowScope.() -> Unit = {
    Text(str("memcard.erase"), color = MaterialTheme.colorScheme.error)
}

internal val eraseConfirmButton: @Composable RowScope.() -> Unit = {
    Text(str("memcard.erase"), color = MaterialTheme.colorScheme.error)
}

internal val createFormattedCardButton: @Composable RowScope.() -> Unit = {
    Text(str("memcard.createFormatted"))
}
