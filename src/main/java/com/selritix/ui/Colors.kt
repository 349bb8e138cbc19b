/*
 * Colours that sit outside the Material theme: the root surface follows the theme mode, while the
 * brand blue stays fixed.
 */
package com.selritix.ui

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.ui.graphics.Color
import com.selritix.ui.theme.ArmsBlue
import com.selritix.ui.theme.DayBackground
import com.selritix.ui.theme.NightBackground
import com.selritix.ui.theme.ThemeMode
import com.selritix.ui.theme.ThemePreferences

/** Colours used outside the theme: the root background and the brand blue. */
object Colors {
    /**
     * derivedStateOf reads ThemePreferences.mode, so a composable that reads surface recomposes
     * when the mode switches between Light and the other modes.
     */
    val surface: State<Color> = derivedStateOf {
        if (ThemePreferences.mode.value == ThemeMode.Light) DayBackground else NightBackground
    }
    val pasx2_blue: Color = ArmsBlue
}
