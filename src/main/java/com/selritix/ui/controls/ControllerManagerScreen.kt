package com.selritix.ui.controls

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

/**
 * Kept as a top-level value so every caller passes the same lambda instance.
 */
private val clearButton: @Composable RowScope.() -> Unit = {
    Text(str("pad.action.clear"))
}
