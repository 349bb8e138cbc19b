package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

// Button labels of the custom driver section.
internal val driverGet: @Composable RowScope.() -> Unit = { Text(str("backend.driver.get")) }

// Delete label, drawn in the theme's error color.
internal val actionDelete: @Composable RowScope.() -> Unit = {
    Text(str("action.delete"), color = MaterialTheme.colorScheme.error)
}

/**
 * Import button label, kept as a top-level value so every caller passes the same lambda instance
 * to its button.
 */
internal val driverImport: @Composable RowScope.() -> Unit = { Text(str("backend.driver.import")) }
