/*
 * Builds Compose colours from the platform's dynamic system colour resources for four palettes,
 * one list per palette, all read once at construction. Each requested tone is matched to the
 * nearest tone the system lists, and that resource is read through the Context. When the match is
 * not exact, the colour is moved into CIE Lab, given the requested tone as its lightness, and
 * moved back to sRGB. The public fields only index those lists, so their order must follow the
 * tone arguments.
 */
package com.selritix.ui.theme

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.colorspace.ColorSpaces

/**
 * The dynamic tonal palette of the system colour resources: neutral-variant tones 100 to 0, and
 * primary, secondary and tertiary tones 100, 90, 80, 40, 30, 20 and 10. Tones the system does not
 * list take the nearest listed one with its lightness set.
 */
class TonalPalette(context: Context) {
    private val nv = tones(context, "neutral2", 100, 98, 96, 95, 94, 92, 90, 87, 80, 60, 50, 30, 24, 22, 20, 17, 12, 10, 6, 4, 0)
    private val pr = tones(context, "accent1", 100, 90, 80, 40, 30, 20, 10)
    private val se = tones(context, "accent2", 100, 90, 80, 40, 30, 20, 10)
    private val te = tones(context, "accent3", 100, 90, 80, 40, 30, 20, 10)
    val neutralVariant100 = nv[0]; val neutralVariant98 = nv[1]; val neutralVariant96 = nv[2]; val neutralVariant95 = nv[3]
    val neutralVariant94 = nv[4]; val neutralVariant92 = nv[5]; val neutralVariant90 = nv[6]; val neutralVariant87 = nv[7]
    val neutralVariant80 = nv[8]; val neutralVariant60 = nv[9]; val neutralVariant50 = nv[10]; val neutralVariant30 = nv[11]
    val neutralVariant24 = nv[12]; val neutralVariant22 = nv[13]; val neutralVariant20 = nv[14]; val neutralVariant17 = nv[15]
    val neutralVariant12 = nv[16]; val neutralVariant10 = nv[17]; val neutralVariant6 = nv[18]; val neutralVariant4 = nv[19]
    val neutralVariant0 = nv[20]
    val primary100 = pr[0]; val primary90 = pr[1]; val primary80 = pr[2]; val primary40 = pr[3]; val primary30 = pr[4]; val primary20 = pr[5]; val primary10 = pr[6]
    val secondary100 = se[0]; val secondary90 = se[1]; val secondary80 = se[2]; val secondary40 = se[3]; val secondary30 = se[4]; val secondary20 = se[5]; val secondary10 = se[6]
    val tertiary100 = te[0]; val tertiary90 = te[1]; val tertiary80 = te[2]; val tertiary40 = te[3]; val tertiary30 = te[4]; val tertiary20 = te[5]; val tertiary10 = te[6]
}

private val ListedTones = listOf(100, 99, 95, 90, 80, 70, 60, 50, 40, 30, 20, 10, 0)

private fun tones(c: Context, palette: String, vararg tone: Int) = tone.map { want ->
    val listed = ListedTones.minBy { if (it == 0 && want != 0) 100 else kotlin.math.abs(it - want) }
    // Resource step from tone: listed 99 gives 10, otherwise (100 - tone) * 10, so listed 40 gives
    // 600 and listed 100 gives 0.
    val step = if (listed == 99) 10 else (100 - listed) * 10
    val color = Color(c.getColor(c.resources.getIdentifier("system_${palette}_$step", "color", "android")))
    // Exact matches keep the system colour untouched; others, such as 98 from listed 99, change
    // only Lab lightness.
    if (listed == want) color else color.convert(ColorSpaces.CieLab).let {
        // In a Lab colour green and blue hold a and b, so hue and chroma stay while the first
        // component becomes the tone.
        Color(want.toFloat(), it.green, it.blue, 1f, ColorSpaces.CieLab).convert(ColorSpaces.Srgb)
    }
}
