package com.selritix.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.selritix.MenuSfx
import com.selritix.i18n.str
import com.selritix.ui.settings.controllerFocusable
import kotlin.math.roundToInt

// Label of a close button.
internal val closeAction: @Composable RowScope.() -> Unit = { Text(str("action.close")) }

private val RowShape = RoundedCornerShape(22.dp)

/** The card every setting row sits on. */
@Composable
private fun Modifier.settingRow(): Modifier = fillMaxWidth()
    .padding(vertical = 5.dp)
    .clip(RowShape)
    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))

@Composable
private fun SettingLabel(label: String, note: String?, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(label, color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Medium)
        if (note != null) Text(note, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
    }
}

/** On/off row; pad id `toggle:<label>`, confirm flips it. */
@Composable
fun SettingToggleRow(label: String, checked: Boolean, note: String? = null, onCheckedChange: (Boolean) -> Unit) {
    val flip = {
        MenuSfx.play(if (checked) MenuSfx.Event.TOGGLE_OFF else MenuSfx.Event.TOGGLE_ON)
        onCheckedChange(!checked)
    }
    Row(
        Modifier.settingRow().controllerFocusable("toggle:$label", onClick = flip).clickable(onClick = flip)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SettingLabel(label, note, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = { flip() })
    }
}

/** One-line choice row; pad id `segmented:<label>`, left/right step, confirm cycles. */
@Composable
fun <T> SettingSegmentedRow(
    label: String,
    options: List<T>,
    selected: T,
    optionLabel: (T) -> String,
    note: String? = null,
    onSelect: (T) -> Unit,
) = ChoiceRow("segmented:$label", label, options, selected, optionLabel, note, options.size.coerceAtLeast(1), onSelect)

/** Choice row laid out in [columns] columns; pad id `segmented-grid:<label>`. */
@Composable
fun <T> SettingGridRow(
    label: String,
    options: List<T>,
    selected: T,
    optionLabel: (T) -> String,
    columns: Int = 4,
    note: String? = null,
    onSelect: (T) -> Unit,
) = ChoiceRow("segmented-grid:$label", label, options, selected, optionLabel, note, columns, onSelect)

@Composable
private fun <T> ChoiceRow(
    id: String,
    label: String,
    options: List<T>,
    selected: T,
    optionLabel: (T) -> String,
    note: String?,
    columns: Int,
    onSelect: (T) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    val pick = { t: T -> if (t != selected) { MenuSfx.play(MenuSfx.Event.CURSOR); onSelect(t) } }
    val index = options.indexOf(selected)
    val step = { d: Int -> options.getOrNull((index + d).coerceIn(0, options.lastIndex))?.let(pick); Unit }
    Column(
        Modifier.settingRow().controllerFocusable(
            id,
            onClick = { if (options.isNotEmpty()) pick(options[(index + 1).mod(options.size)]) },
            onLeft = { step(-1) },
            onRight = { step(1) },
        ).padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        SettingLabel(label, note)
        options.chunked(columns).forEach { line ->
            Row(Modifier.fillMaxWidth().padding(top = 6.dp)) {
                line.forEach { t ->
                    val on = t == selected
                    Box(
                        Modifier.weight(1f).padding(3.dp).clip(RoundedCornerShape(14.dp))
                            .background(if (on) c.primary else c.surface)
                            .clickable { pick(t) }.padding(vertical = 8.dp, horizontal = 4.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(optionLabel(t), color = if (on) c.onPrimary else c.onSurface, fontSize = 14.sp, maxLines = 1)
                    }
                }
                repeat(columns - line.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** Slider row showing [valueText]; pad id `slider:<label>`, left/right move by [step]. */
@Composable
fun SettingSliderRow(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    step: Float,
    valueText: String,
    note: String? = null,
    onValueChange: (Float) -> Unit,
) {
    val nudge = { d: Float -> onValueChange((value + d).coerceIn(range)) }
    Column(
        Modifier.settingRow()
            .controllerFocusable("slider:$label", onLeft = { nudge(-step) }, onRight = { nudge(step) })
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SettingLabel(label, note, Modifier.weight(1f))
            Text(valueText, color = MaterialTheme.colorScheme.primary, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        Slider(
            value = value,
            onValueChange = onValueChange,
            valueRange = range,
            steps = (((range.endInclusive - range.start) / step).roundToInt() - 1).coerceAtLeast(0),
        )
    }
}
