package com.selritix.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.config.Ps1GameSettings
import com.selritix.config.Ps1SettingsStore
import com.selritix.i18n.I18n
import com.selritix.i18n.str

/**
 * In a game's scope, marks the row labelled [label] when the game overrides one of its keys (see
 * [PS1_ROWS]); a tap drops those overrides so the row follows the global value again.
 */
@Composable
internal fun PerGameMarker(label: String) {
    val scope = LocalPs1SettingsScope.current
    val gameKey = scope?.gameKey
    if (scope == null || !scope.perGame || gameKey == null) return
    Ps1GameSettings.version.intValue
    val keys = PS1_ROWS.firstOrNull { I18n.get(it.keys.labelKey) == label }?.keys?.keys ?: return
    if (keys.none { it in Ps1GameSettings.overridesFor(gameKey) }) return
    val ctx = LocalContext.current.applicationContext
    val c = MaterialTheme.colorScheme
    Text(
        str("ps1.perGame.reset"),
        Modifier.padding(horizontal = 6.dp).clip(RoundedCornerShape(10.dp)).background(c.tertiary)
            .controllerFocusable("reset:$label", onClick = { Ps1SettingsStore.clearOverrides(ctx, gameKey, keys) })
            .clickable { Ps1SettingsStore.clearOverrides(ctx, gameKey, keys) }
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = c.onTertiary,
        fontSize = 12.sp,
    )
}
