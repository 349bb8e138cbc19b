package com.selritix.ui.common

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.selritix.i18n.str

// Label of a close button.
internal val closeAction: @Composable RowScope.() -> Unit = { Text(str("action.close")) }
