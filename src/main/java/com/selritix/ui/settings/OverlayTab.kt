package com.selritix.ui.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.selritix.i18n.I18n
import com.selritix.i18n.str
import com.selritix.input.ControllerMappings
import com.selritix.ui.common.SettingGridRow
import com.selritix.ui.common.SettingSliderRow
import com.selritix.ui.common.SettingToggleRow
import com.selritix.ui.touch.TouchControls
import java.util.Locale
import kotlin.math.roundToInt

/** Auto-hide seconds as shown: 0 is never. */
fun formatOverlayValue(seconds: Int): String =
    if (seconds == 0) I18n.get("overlay.autoHide.never") else I18n.get("overlay.seconds").replace("%d", seconds.toString())

/** Pad buttons a gesture can press (0 = none). */
private val GESTURE_CODES = listOf(0) + ControllerMappings.Action.entries.filter { !it.isHotkey && it.code < 1000 }.map { it.code }

private fun gestureLabel(code: Int): String =
    ControllerMappings.Action.entries.firstOrNull { it.code == code && !it.isHotkey }
        ?.let { I18n.get("pad.action." + it.name.lowercase()) } ?: I18n.get("overlay.gesture.none")

/** The On-screen page: the touch overlay's options that the overlay reads from [TouchControls]. */
@Composable
fun OverlayTab() {
    val t = TouchControls
    Column {
        SettingToggleRow(str("overlay.shown"), t.shown.value) { t.set(t.shown, it) }
        val hide = t.autoHideSeconds.intValue
        SettingSliderRow(str("overlay.autoHide"), hide.toFloat(), 0f..30f, 1f, formatOverlayValue(hide)) {
            t.set(t.autoHideSeconds, it.roundToInt())
        }
        SettingToggleRow(str("overlay.floatingStick"), t.floatingStick.value) { t.set(t.floatingStick, it) }
        SettingToggleRow(str("overlay.halfScreenSticks"), t.halfScreenSticks.value) { t.set(t.halfScreenSticks, it) }
        SettingToggleRow(str("overlay.tapToHold"), t.tapToHold.value) { t.set(t.tapToHold, it) }
        SettingToggleRow(str("overlay.gridSnap"), t.gridSnap.value) { t.set(t.gridSnap, it) }
        SettingToggleRow(str("overlay.gyro"), t.gyro.value) { t.set(t.gyro, it) }
        Ps1ActionRow(str("overlay.resetLayout"), "overlay:resetLayout") { t.resetLayout() }
        SettingToggleRow(str("overlay.gestures"), t.gestureEnabled.value) { t.set(t.gestureEnabled, it) }
        if (t.gestureEnabled.value) {
            listOf<Pair<String, MutableIntState>>(
                "overlay.gesture.up" to t.gestureSwipeUp,
                "overlay.gesture.down" to t.gestureSwipeDown,
                "overlay.gesture.left" to t.gestureSwipeLeft,
                "overlay.gesture.right" to t.gestureSwipeRight,
                "overlay.gesture.doubleTap" to t.gestureDoubleTap,
            ).forEach { (key, state) ->
                SettingGridRow(str(key), GESTURE_CODES, state.intValue, ::gestureLabel, columns = 4) { t.set(state, it) }
            }
            SettingToggleRow(str("overlay.gesture.doubleTapHold"), t.gestureDoubleTapHold.value) { t.set(t.gestureDoubleTapHold, it) }
            val sens = t.gestureSwipeSensitivity.floatValue
            SettingSliderRow(str("overlay.gesture.sensitivity"), sens, 0.05f..0.5f, 0.05f, "%.0f%%".format(Locale.US, sens * 100)) {
                t.setSwipeSensitivity(it)
            }
        }
    }
}
