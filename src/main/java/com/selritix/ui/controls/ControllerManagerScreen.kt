/*
 * Lets the user rebind controller inputs. A chip row switches between two sections. Each listed
 * action shows its bound key, and clicking it asks the view model to wait for the next key. While
 * the view model reports an action being captured, a dialog offers Cancel or Clear for that
 * action. The Buttons section also lists swap and invert switches for each stick, and every row
 * re-reads ControllerMappings when the view model's revision counter changes.
 */
package com.selritix.ui.controls

import android.view.KeyEvent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.selritix.i18n.str
import com.selritix.input.ControllerMappings
import com.selritix.ui.bios.ManagerDialog
import com.selritix.ui.bios.ManagerFrame

/**
 * Content of the capture dialog's Clear button, defined once at file level and passed in as the
 * button's content.
 */
private val clearButton: @Composable RowScope.() -> Unit = {
    Text(str("pad.action.clear"))
}

/** An action row's click: waits for the next key to bind to [action]. */
fun onActionSelect(vm: ControllerManagerViewModel, action: ControllerMappings.Action): Any = vm.startCapture(action)

/** "BUTTON_A" for KEYCODE_BUTTON_A, read from KeyEvent's constants (keyCodeToString is native). */
private fun keyName(code: Int) = KeyEvent::class.java.fields
    .firstOrNull { it.name.startsWith("KEYCODE_") && it.type == Int::class.javaPrimitiveType && it.getInt(null) == code }
    ?.name?.removePrefix("KEYCODE_") ?: code.toString()

/**
 * Looks the label up under pad.action. plus the action's enum name in lower case, so each Action
 * entry needs a matching string.
 */
@Composable
private fun actionLabel(a: ControllerMappings.Action) = str("pad.action." + a.name.lowercase())

@Composable
fun ControllerManagerScreen(onBack: () -> Unit) {
    val vm: ControllerManagerViewModel = viewModel()
    // Read once here; both the chip selection and the list filter below use this value.
    val section = vm.section.value
    // Leaving the page (Back included) stops waiting for a key, so no later key is bound.
    DisposableEffect(vm) { onDispose(vm::stopCapture) }
    // The dialog shows only while capturing holds an action. Cancel and outside dismissal both
    // stop the capture, while Clear passes that same action to vm.clear.
    ManagerFrame(title = { Text(str("pad.title")) }, onBack = onBack, dialog = {
        vm.capturing.value?.let { a ->
            ManagerDialog({ Text(actionLabel(a)) }, onDismiss = vm::stopCapture, buttons = {
                TextButton(onClick = vm::stopCapture) { Text(str("action.cancel")) }
                TextButton(onClick = { vm.clear(a) }, content = clearButton)
            }) { Text(str("pad.pressKey")) }
        }
    }) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ControllerSection.entries.forEach { s ->
                FilterChip(selected = s == section, onClick = { vm.section.value = s }, label = { Text(str("pad.section." + s.name.lowercase())) })
            }
        }
        LazyColumn(Modifier.weight(1f)) {
            // Hotkeys lists the actions whose isHotkey is true and Buttons lists the rest, so each
            // action appears in exactly one of the two sections.
            items(ControllerMappings.Action.entries.filter { it.isHotkey == (section == ControllerSection.Hotkeys) }) { a ->
                vm.revision.intValue
                // The revision value read just above is unused. Reading it makes this row
                // recompose when that counter changes, so keycodeFor is asked again.
                val key = ControllerMappings.keycodeFor(a)
                Row(
                    Modifier.fillMaxWidth().clickable { onActionSelect(vm, a) }.padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(actionLabel(a), Modifier.weight(1f))
                    // A keycode of 0 counts as unbound. Any other code is shown by its KeyEvent
                    // constant name, or as plain digits when no constant matches.
                    Text(if (key == 0) str("pad.unbound") else keyName(key))
                }
            }
            // Stick options follow the action rows only in the Buttons section.
            if (section == ControllerSection.Buttons) {
                // true stands for the left stick and false for the right, giving exactly two
                // items.
                items(listOf(true, false)) { left ->
                    Column(Modifier.padding(top = 12.dp)) {
                        vm.revision.intValue
                        Text(str(if (left) "pad.stick.left" else "pad.stick.right"), style = MaterialTheme.typography.titleSmall)
                        // Index order matters: 0 is swap, 1 is invert X and 2 is invert Y. The
                        // same index picks the label below and is passed to setStick.
                        listOf(
                            ControllerMappings.stickSwapXY(left), ControllerMappings.stickInvertX(left), ControllerMappings.stickInvertY(left),
                        ).forEachIndexed { i, on ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(str(listOf("pad.stick.swap", "pad.stick.invertX", "pad.stick.invertY")[i]), Modifier.weight(1f))
                                Switch(checked = on, onCheckedChange = { vm.setStick(left, i, it) })
                            }
                        }
                    }
                }
            }
        }
    }
}
