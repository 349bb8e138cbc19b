@file:JvmName("ThemeKt")

package com.selritix.ui.theme

import android.graphics.Color
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import unnamed.bi1
import unnamed.c40
import unnamed.cg1
import unnamed.d34
import unnamed.e40
import unnamed.k92
import unnamed.kq0
import unnamed.la
import unnamed.na
import unnamed.tz
import unnamed.x30
import unnamed.*

private const val DefaultCustomColor = -9444363

/**
 * Milliseconds handed to la.g0 when building the RGB hue value.
 */
private const val RgbCycleMillis = 14000

/**
 * Degrees per hue step: with the 0 to 360 bounds passed in Armsx2Theme, hue / 4 gives steps 0 to
 * 90, at most 91 distinct RGB schemes.
 */
private const val RgbHueStep = 4.0f

/**
 * Base for BlackScheme, OledScheme and every tintedDark preset through c40.a, and the MaterialYou
 * fallback below API 31, so edits here spread to all of them.
 */
private val NightScheme = e40.b(
    ArmsBlueBright, la.e(4278652959L), la.e(4279778163L), la.e(4292470783L), 0L, ArmsCyan, la.e(4278198053L), la.e(4279384388L), la.e(4290376703L), ArmsViolet, 0L, 0L, 0L, NightBackground, NightText, NightSurface, NightText, NightSurfaceRaised, NightTextMuted, x30.f, 0L, 0L, Danger, NightOutline, NightOutline, x30.b,
    0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -474997744, 65535)

private val DayScheme = e40.e(
    la.e(4280573357L), x30.c, la.e(4292404991L), la.e(4278856536L), 0L, la.e(4278746257L), x30.c, la.e(4291490810L), la.e(4278203967L), la.e(4284371381L), 0L, 0L, 0L, DayBackground, DayText, DaySurface, DayText, DaySurfaceRaised, DayTextMuted, x30.f, 0L, 0L, la.e(4289930814L), DayOutline, DayOutline, x30.b,
    0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, -474997744, 65535)

private val BlackScheme = c40.a(NightScheme, 0L, 0L, la.e(4280558628L), la.e(4293585642L), 0L, 0L, la.e(4279900698L), 0L, 0L, la.e(4278913803L), la.e(4279308561L), la.e(4279966491L), la.e(4281545523L), la.e(4280558628L), -201498765)

private val OledScheme = c40.a(NightScheme, 0L, 0L, la.e(4279900698L), la.e(4293585642L), 0L, 0L, la.e(4279374354L), 0L, 0L, x30.b, x30.b, la.e(4279111182L), la.e(4280690214L), la.e(4279637526L), -201498765)

/**
 * Each tinted preset passes seven colours in tintedDark's order: accent, deep, tint, background,
 * surface, raised, line.
 */
private val PurpleScheme = tintedDark(la.e(4291274495L), la.e(4282002019L), la.e(4293582335L), la.e(4279373339L), la.e(4279702051L), la.e(4280425011L), la.e(4282003536L))

private val PinkScheme = tintedDark(la.e(4294944466L), la.e(4284688458L), la.e(4294957545L), la.e(4279897878L), la.e(4280423453L), la.e(4281343017L), la.e(4283314753L))

private val RedScheme = tintedDark(la.e(4294941328L), la.e(4285213478L), la.e(4294957781L), la.e(4279832334L), la.e(4280358163L), la.e(4281277979L), la.e(4283446579L))

private val OrangeScheme = tintedDark(la.e(4294948732L), la.e(4285151765L), la.e(4294958274L), la.e(4279701770L), la.e(4280227600L), la.e(4281147671L), la.e(4283316775L))

private val GreenScheme = tintedDark(la.e(4287617423L), la.e(4280439082L), la.e(4291686347L), la.e(4279047439L), la.e(4279376917L), la.e(4279970079L), la.e(4281222708L))

private val TealScheme = tintedDark(la.e(4286503120L), la.e(4279717450L), la.e(4290965996L), la.e(4278850836L), la.e(4279180572L), la.e(4279708200L), la.e(4280960580L))

private val CyanScheme = tintedDark(la.e(4285522933L), la.e(4279257687L), la.e(4290703866L), la.e(4278719770L), la.e(4279049507L), la.e(4279577138L), la.e(4280698191L))

@Composable
fun Armsx2Theme(content: @Composable () -> Unit) {
    val context = na.b.current
    val preferences = ThemePreferences
    var scheme = when (preferences.mode.value) {
        ThemeMode.System -> if (d34.H()) NightScheme else DayScheme
        // The named system_* colour roles used below exist only from API 34, so API 31 to 33
        // builds the scheme from la.C(context) instead.
        ThemeMode.MaterialYou -> if (Build.VERSION.SDK_INT >= 31) {
            if (d34.H()) {
                if (Build.VERSION.SDK_INT >= 34) {
                    val primary = tz.r(context, android.R.color.system_primary_dark)
                    val onPrimary = tz.r(context, android.R.color.system_on_primary_dark)
                    val primaryContainer = tz.r(context, android.R.color.system_primary_container_dark)
                    val onPrimaryContainer = tz.r(context, android.R.color.system_on_primary_container_dark)
                    // Inverse roles come from the opposite mode's resources: inversePrimary reads
                    // the light primary here, inverseSurface and inverseOnSurface the light
                    // surface.
                    val inversePrimary = tz.r(context, android.R.color.system_primary_light)
                    val secondary = tz.r(context, android.R.color.system_secondary_dark)
                    val onSecondary = tz.r(context, android.R.color.system_on_secondary_dark)
                    val secondaryContainer = tz.r(context, android.R.color.system_secondary_container_dark)
                    val onSecondaryContainer = tz.r(context, android.R.color.system_on_secondary_container_dark)
                    val tertiary = tz.r(context, android.R.color.system_tertiary_dark)
                    val onTertiary = tz.r(context, android.R.color.system_on_tertiary_dark)
                    val tertiaryContainer = tz.r(context, android.R.color.system_tertiary_container_dark)
                    val onTertiaryContainer = tz.r(context, android.R.color.system_on_tertiary_container_dark)
                    val background = tz.r(context, android.R.color.system_background_dark)
                    val onBackground = tz.r(context, android.R.color.system_on_background_dark)
                    val surface = tz.r(context, android.R.color.system_surface_dark)
                    val onSurface = tz.r(context, android.R.color.system_on_surface_dark)
                    val surfaceVariant = tz.r(context, android.R.color.system_surface_variant_dark)
                    val onSurfaceVariant = tz.r(context, android.R.color.system_on_surface_variant_dark)
                    val inverseSurface = tz.r(context, android.R.color.system_surface_light)
                    val inverseOnSurface = tz.r(context, android.R.color.system_on_surface_light)
                    val outline = tz.r(context, android.R.color.system_outline_dark)
                    val outlineVariant = tz.r(context, android.R.color.system_outline_variant_dark)
                    val surfaceBright = tz.r(context, android.R.color.system_surface_bright_dark)
                    val surfaceDim = tz.r(context, android.R.color.system_surface_dim_dark)
                    val surfaceContainer = tz.r(context, android.R.color.system_surface_container_dark)
                    val surfaceContainerHigh = tz.r(context, android.R.color.system_surface_container_high_dark)
                    val surfaceContainerHighest = tz.r(context, android.R.color.system_surface_container_highest_dark)
                    val surfaceContainerLow = tz.r(context, android.R.color.system_surface_container_low_dark)
                    val surfaceContainerLowest = tz.r(context, android.R.color.system_surface_container_lowest_dark)
                    // Arguments are positional and must match e40.b's order; system_primary_dark
                    // is read a second time after onSurfaceVariant, and the *_fixed roles have no
                    // dark or light variant, so both branches read the same ones.
                    e40.b(primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary, secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer, onTertiaryContainer, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, tz.r(context, android.R.color.system_primary_dark), inverseSurface, inverseOnSurface, 0L, outline, outlineVariant, 0L, surfaceBright, surfaceContainer, surfaceContainerHigh, surfaceContainerHighest, surfaceContainerLow, surfaceContainerLowest, surfaceDim, tz.r(context, android.R.color.system_primary_fixed), tz.r(context, android.R.color.system_primary_fixed_dim), tz.r(context, android.R.color.system_on_primary_fixed), tz.r(context, android.R.color.system_on_primary_fixed_variant), tz.r(context, android.R.color.system_secondary_fixed), tz.r(context, android.R.color.system_secondary_fixed_dim), tz.r(context, android.R.color.system_on_secondary_fixed), tz.r(context, android.R.color.system_on_secondary_fixed_variant), tz.r(context, android.R.color.system_tertiary_fixed), tz.r(context, android.R.color.system_tertiary_fixed_dim), tz.r(context, android.R.color.system_on_tertiary_fixed), tz.r(context, android.R.color.system_on_tertiary_fixed_variant), 331350016, 0)
                } else {
                    // The light branch picks different palette fields for the same slots, so the
                    // two field lists are not interchangeable.
                    val palette = la.C(context)
                    e40.b(palette.x, palette.A, palette.z, palette.w, palette.y, palette.E, palette.H, palette.G, palette.D, palette.L, palette.O, palette.N, palette.K, palette.s, palette.g, palette.s, palette.g, palette.l, palette.i, palette.x, palette.g, palette.o, 0L, palette.j, palette.l, palette.u, palette.m, palette.q, palette.p, palette.n, palette.r, palette.t, palette.s, palette.w, palette.x, palette.B, palette.z, palette.D, palette.E, palette.I, palette.G, palette.K, palette.L, palette.P, palette.N, 62914560, 0)
                }
            } else {
                if (Build.VERSION.SDK_INT >= 34) {
                    val primary = tz.r(context, android.R.color.system_primary_light)
                    val onPrimary = tz.r(context, android.R.color.system_on_primary_light)
                    val primaryContainer = tz.r(context, android.R.color.system_primary_container_light)
                    val onPrimaryContainer = tz.r(context, android.R.color.system_on_primary_container_light)
                    // Mirror of the dark branch: inverse roles read the dark resources.
                    val inversePrimary = tz.r(context, android.R.color.system_primary_dark)
                    val secondary = tz.r(context, android.R.color.system_secondary_light)
                    val onSecondary = tz.r(context, android.R.color.system_on_secondary_light)
                    val secondaryContainer = tz.r(context, android.R.color.system_secondary_container_light)
                    val onSecondaryContainer = tz.r(context, android.R.color.system_on_secondary_container_light)
                    val tertiary = tz.r(context, android.R.color.system_tertiary_light)
                    val onTertiary = tz.r(context, android.R.color.system_on_tertiary_light)
                    val tertiaryContainer = tz.r(context, android.R.color.system_tertiary_container_light)
                    val onTertiaryContainer = tz.r(context, android.R.color.system_on_tertiary_container_light)
                    val background = tz.r(context, android.R.color.system_background_light)
                    val onBackground = tz.r(context, android.R.color.system_on_background_light)
                    val surface = tz.r(context, android.R.color.system_surface_light)
                    val onSurface = tz.r(context, android.R.color.system_on_surface_light)
                    val surfaceVariant = tz.r(context, android.R.color.system_surface_variant_light)
                    val onSurfaceVariant = tz.r(context, android.R.color.system_on_surface_variant_light)
                    val inverseSurface = tz.r(context, android.R.color.system_surface_dark)
                    val inverseOnSurface = tz.r(context, android.R.color.system_on_surface_dark)
                    val outline = tz.r(context, android.R.color.system_outline_light)
                    val outlineVariant = tz.r(context, android.R.color.system_outline_variant_light)
                    val surfaceBright = tz.r(context, android.R.color.system_surface_bright_light)
                    val surfaceDim = tz.r(context, android.R.color.system_surface_dim_light)
                    val surfaceContainer = tz.r(context, android.R.color.system_surface_container_light)
                    val surfaceContainerHigh = tz.r(context, android.R.color.system_surface_container_high_light)
                    val surfaceContainerHighest = tz.r(context, android.R.color.system_surface_container_highest_light)
                    val surfaceContainerLow = tz.r(context, android.R.color.system_surface_container_low_light)
                    val surfaceContainerLowest = tz.r(context, android.R.color.system_surface_container_lowest_light)
                    e40.e(primary, onPrimary, primaryContainer, onPrimaryContainer, inversePrimary, secondary, onSecondary, secondaryContainer, onSecondaryContainer, tertiary, onTertiary, tertiaryContainer, onTertiaryContainer, background, onBackground, surface, onSurface, surfaceVariant, onSurfaceVariant, tz.r(context, android.R.color.system_primary_light), inverseSurface, inverseOnSurface, 0L, outline, outlineVariant, 0L, surfaceBright, surfaceContainer, surfaceContainerHigh, surfaceContainerHighest, surfaceContainerLow, surfaceContainerLowest, surfaceDim, tz.r(context, android.R.color.system_primary_fixed), tz.r(context, android.R.color.system_primary_fixed_dim), tz.r(context, android.R.color.system_on_primary_fixed), tz.r(context, android.R.color.system_on_primary_fixed_variant), tz.r(context, android.R.color.system_secondary_fixed), tz.r(context, android.R.color.system_secondary_fixed_dim), tz.r(context, android.R.color.system_on_secondary_fixed), tz.r(context, android.R.color.system_on_secondary_fixed_variant), tz.r(context, android.R.color.system_tertiary_fixed), tz.r(context, android.R.color.system_tertiary_fixed_dim), tz.r(context, android.R.color.system_on_tertiary_fixed), tz.r(context, android.R.color.system_on_tertiary_fixed_variant), 331350016, 0)
                } else {
                    val palette = la.C(context)
                    e40.e(palette.y, palette.v, palette.w, palette.B, palette.x, palette.F, palette.C, palette.D, palette.I, palette.M, palette.J, palette.K, palette.P, palette.b, palette.r, palette.b, palette.r, palette.g, palette.l, palette.y, palette.o, palette.d, 0L, palette.k, palette.i, palette.u, palette.b, palette.e, palette.f, palette.g, palette.c, palette.a, palette.h, palette.w, palette.x, palette.B, palette.z, palette.D, palette.E, palette.I, palette.G, palette.K, palette.L, palette.P, palette.N, 62914560, 0)
                }
            }
        } else {
            // Below API 31 MaterialYou gets NightScheme even when d34.H() is false.
            NightScheme
        }
        // Blue and a dark System mode share the same scheme object.
        ThemeMode.Blue -> NightScheme
        ThemeMode.Light -> DayScheme
        ThemeMode.Black -> BlackScheme
        ThemeMode.Oled -> OledScheme
        ThemeMode.Purple -> PurpleScheme
        ThemeMode.Pink -> PinkScheme
        ThemeMode.Red -> RedScheme
        ThemeMode.Orange -> OrangeScheme
        ThemeMode.Green -> GreenScheme
        ThemeMode.Teal -> TealScheme
        ThemeMode.Cyan -> CyanScheme
        // Not remembered, so customScheme runs again on every recomposition.
        ThemeMode.Custom -> customScheme(preferences.customColor.value)
        ThemeMode.Rgb -> {
            val hue = cg1.e(cg1.A(), 0.0f, 360.0f, la.M(la.g0(RgbCycleMillis, 2, kq0.b), 4)).value / RgbHueStep
            // The hue is snapped to whole steps so the scheme is only rebuilt when the step changes.
            val hueStep = hue.toInt()
            // Keyed on hueStep, so within one step the cached scheme is reused; saturation 0.62
            // and brightness 0.92 are fixed, e.g. step 45 gives hue 180.
            remember(hueStep) { hueScheme(hueStep * RgbHueStep, 0.62f, 0.92f) }
        }
    }
    // Runs after every mode, presets included; light schemes such as DayScheme or light
    // MaterialYou keep their own background.
    if (preferences.oledBase.value && isDarkScheme(scheme)) {
        scheme = withOledBase(scheme)
    }
    k92.b(scheme, null, ArmsTypography, content)
}

/**
 * Color.colorToHSV ignores alpha, so only hue, saturation and value of the picked colour matter;
 * the hue passes through unchanged while saturation and value go through bi1.q with bounds 0.35 to
 * 0.95 and 0.78 to 1.0.
 */
private fun customScheme(pickedArgb: Int): c40 {
    val hsv = FloatArray(3)
    Color.colorToHSV(pickedArgb, hsv)
    return hueScheme(hsv[0], bi1.q(hsv[1], 0.35f, 0.95f), bi1.q(hsv[2], 0.78f, 1.0f))
}

private fun hueScheme(h: Float, sat: Float, bright: Float): c40 {
    // Caps the accent saturation at 0.72; e.g. sat 0.9 gives accent 0.72, deep 0.675 and
    // background 0.315.
    val satStrong = if (sat > 0.72f) 0.72f else sat
    val accent = shade(h, satStrong, bright)
    val accentDeep = shade(h, sat * 0.75f, 0.34f)
    val accentTint = shade(h, sat * 0.3f, 0.94f)
    val bg = shade(h, sat * 0.35f, 0.085f)
    val surface = shade(h, sat * 0.32f, 0.115f)
    val raised = shade(h, sat * 0.3f, 0.17f)
    val line = shade(h, sat * 0.3f, 0.32f)
    return tintedDark(accent, accentDeep, accentTint, bg, surface, raised, line)
}

/**
 * Color.HSVToColor returns an opaque colour; s and v pass through bi1.q with bounds 0 to 1 first.
 */
private fun shade(h: Float, s: Float, v: Float) =
    la.d(Color.HSVToColor(floatArrayOf(h, bi1.q(s, 0.0f, 1.0f), bi1.q(v, 0.0f, 1.0f))))

// Perceived luminance of the scheme's background.
private fun isDarkScheme(mode: c40): Boolean {
    // Weights 0.299, 0.587 and 0.114 are the Rec. 601 luma weights; pure red scores 0.299 and
    // counts as dark, while mid grey at exactly 0.5 does not, since the test is strict.
    return ((0.299f * x30.h(mode.n)) + (0.587f * x30.g(mode.n))) + (0.114f * x30.e(mode.n)) < 0.5f
}

/**
 * Same colours go to several positions: accent three times, deep and tint twice each, line twice;
 * the two la.e(4278913810L) slots are fixed for every tint.
 */
private fun tintedDark(accent: Long, accentDeep: Long, accentTint: Long, bg: Long, surface: Long, raised: Long, line: Long): c40 {
    return c40.a(NightScheme, accent, la.e(4278913810L), accentDeep, accentTint, accent, la.e(4278913810L), accentDeep, accentTint, accent, bg, surface, raised, line, line, -201499632)
}

/**
 * The last five overrides match OledScheme's, so an OLED base looks the same as the Oled preset;
 * change both together.
 */
private fun withOledBase(mode: c40): c40 {
    return c40.a(mode, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, x30.b, x30.b, la.e(4279111182L), la.e(4280690214L), la.e(4279637526L), -201498625)
}
