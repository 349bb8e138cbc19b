/*
 * Checks the colour scheme each ThemeMode produces by composing Armsx2Theme into the activity and
 * capturing MaterialTheme.colorScheme in seen. scheme() sets the mode and the OLED base through
 * ThemePreferences, idles so that recomposition runs, and returns the latest captured scheme. It
 * relies on setContent having run first, so that seen is filled.
 */
package com.selritix.ui.theme

import androidx.activity.compose.setContent
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import com.selritix.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ThemeTest : AppTest() {
    /**
     * Written by the composable each time it recomposes.
     */
    private var seen: ColorScheme? = null

    private fun scheme(mode: ThemeMode, oled: Boolean = false): ColorScheme {
        ThemePreferences.set(mode)
        ThemePreferences.setOledBase(oled)
        // 100 ms lets the preference change recompose before seen is read.
        idle(100)
        return seen!!
    }

    /**
     * colorToHSV fills hue, saturation and value, and index 0 is the hue in degrees.
     */
    private fun hue(c: Color) = FloatArray(3).also { android.graphics.Color.colorToHSV(c.toArgb(), it) }[0]

    @Test
    fun eachThemeModeGivesItsColourScheme() {
        start()
        activity.setContent { Armsx2Theme { seen = MaterialTheme.colorScheme } }
        val night = scheme(ThemeMode.Blue)
        assertEquals(Color(0xFF07101F), night.onPrimary)
        assertTrue(night.background.luminance() < 0.1f)
        val day = scheme(ThemeMode.Light)
        assertEquals(Color.White, day.onPrimary)
        assertTrue(day.background.luminance() > 0.5f)
        // The test device's system runs in light mode.
        assertEquals(day, scheme(ThemeMode.System))
        val black = scheme(ThemeMode.Black)
        assertEquals(Color(0xFF0B0B0B), black.background)
        // Black keeps Blue's primary colour and only changes the background.
        assertEquals(night.primary, black.primary)
        assertEquals(Color.Black, scheme(ThemeMode.Oled).background)
        val purple = scheme(ThemeMode.Purple)
        assertEquals(Color(0xFFC7A6FF), purple.primary)
        assertEquals(purple.primary, purple.tertiary)
        ThemePreferences.setCustomColor(0xFF00C000.toInt())
        // 0xFF00C000 is pure green with a hue of 120°, so the custom scheme's primary must keep
        // that hue within 1°.
        assertEquals(120f, hue(scheme(ThemeMode.Custom).primary), 1f)
        val rgb = scheme(ThemeMode.Rgb).primary
        idle(3000)
        // The Rgb mode animates, so its primary has moved three seconds later.
        assertNotEquals(rgb, seen!!.primary)
        val primary = activity.getColor(android.R.color.system_primary_light)
        // MaterialYou takes its primary from the system palette's system_primary_light.
        assertEquals(Color(primary), scheme(ThemeMode.MaterialYou).primary)
        assertEquals(Color.Black, scheme(ThemeMode.Blue, oled = true).background)
        // The OLED base blacks out a dark theme's background but leaves Light unchanged.
        assertEquals(day.background, scheme(ThemeMode.Light, oled = true).background)
    }
}
