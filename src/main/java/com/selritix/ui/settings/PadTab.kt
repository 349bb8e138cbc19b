package com.selritix.ui.settings

import android.view.KeyEvent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.selritix.i18n.str
import com.selritix.input.ControllerMappings
import com.selritix.navigation.AppRoute
import com.selritix.navigation.UiNavigator
import com.selritix.ui.common.SettingToggleRow

/** The name of a key from its KEYCODE_ text: "KEYCODE_BUTTON_A" is "BUTTON A". */
fun padTabTextAction(text: String): String = text.removePrefix("KEYCODE_").replace('_', ' ')

/** The Controls page: the pad's stick options, the button bindings, and the way to rebind them. */
@Composable
fun PadTab() {
    val revision = remember { mutableIntStateOf(0) }
    revision.intValue
    Column {
        listOf(true, false).forEach { left ->
            val side = str(if (left) "pad.stick.left" else "pad.stick.right")
            Text(side, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
            SettingToggleRow("$side · ${str("pad.stick.swap")}", ControllerMappings.stickSwapXY(left)) {
                ControllerMappings.setStickSwapXY(left, it)
                revision.intValue++
            }
            SettingToggleRow("$side · ${str("pad.stick.invertX")}", ControllerMappings.stickInvertX(left)) {
                ControllerMappings.setStickInvertX(left, it)
                revision.intValue++
            }
            SettingToggleRow("$side · ${str("pad.stick.invertY")}", ControllerMappings.stickInvertY(left)) {
                ControllerMappings.setStickInvertY(left, it)
                revision.intValue++
            }
        }
        Text(str("pad.section.buttons"), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(vertical = 8.dp))
        Ps1ActionRow(str("pad.title"), "pad:manager", str("pad.rebind.note")) { UiNavigator.navigate(AppRoute.ControllerManager) }
        ControllerMappings.Action.entries.filter { !it.isHotkey }.forEach { a ->
            val key = ControllerMappings.keycodeFor(a)
            Ps1InfoRow(str("pad.action." + a.name.lowercase()), if (key == 0) "" else padTabTextAction(KeyEvent.keyCodeToString(key)))
        }
    }
}
