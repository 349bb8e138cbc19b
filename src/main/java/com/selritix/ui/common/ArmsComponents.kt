package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Row content that renders nothing.
internal val emptyRowContent: @Composable RowScope.() -> Unit = {}
