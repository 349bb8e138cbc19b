package com.selritix.ui.touch

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.selritix.i18n.str

// The edit toolbar with its default modifier.
internal val EditToolbarContent: @Composable () -> Unit = {
    EditToolbar()
}

// Grey placeholder text for the profile name.
internal val PlaceholderHost: @Composable () -> Unit = {
    Text(text = str("touch.profiles.namePlaceholder"), color = Color.Gray)
}
