package com.selritix.ui.bios

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

// ── Button and dialog labels (i18n) ──────────────────────────────────────────
internal val l_deleteConfirm: @Composable RowScope.() -> Unit = {
    Text(str("action.delete"), color = MaterialTheme.colorScheme.error)
}
/**
 * RowScope receivers let these lambdas be passed directly as button content.
 */
internal val l_cancel: @Composable RowScope.() -> Unit = { Text(str("action.cancel")) }
/**
 * Title labels take no RowScope, so they fit dialog title slots.
 */
internal val l_deleteTitle: @Composable () -> Unit = { Text(str("action.delete")) }
internal val l_ok: @Composable RowScope.() -> Unit = { Text(str("action.ok")) }
internal val l_title: @Composable () -> Unit = { Text(str("setup.page.bios.title")) }
internal val l_useGlobal: @Composable RowScope.() -> Unit = { Text(str("bios.useGlobal")) }
internal val l_thisGame: @Composable RowScope.() -> Unit = { Text(str("bios.thisGame")) }
internal val l_useSelected: @Composable RowScope.() -> Unit = { Text(str("setup.bios.useSelected")) }
/**
 * Same text as l_deleteTitle, but without the error colour of l_deleteConfirm.
 */
internal val l_delete: @Composable RowScope.() -> Unit = { Text(str("action.delete")) }
