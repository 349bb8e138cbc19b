package com.selritix.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

// Label contents for the updater's buttons
@Composable private fun RowScope.checkButtonContent() { Text(str("update.check")) }
@Composable private fun RowScope.cancelButtonContent() { Text(str("action.cancel")) }
@Composable private fun RowScope.installButtonContent() { Text(str("update.install")) }
/**
 * Retry shows the same install label as the first attempt, so both states read alike.
 */
@Composable private fun RowScope.installRetryContent() { Text(str("update.install")) }
@Composable private fun RowScope.laterButtonContent() { Text(str("update.later")) }
