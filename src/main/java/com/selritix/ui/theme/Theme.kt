/*
 * Builds the app's Material 3 colour scheme from ThemePreferences and wraps content in
 * MaterialTheme with it. Fixed presets are file-level values built once: NightScheme and DayScheme
 * directly, and the rest by copying NightScheme, by hand or through tintedDark. MaterialYou reads
 * system colour resources from API 34, or a TonalPalette from API 31. Custom and Rgb compute a
 * scheme from a hue through hueScheme, shade and tintedDark. Once the mode is resolved, an
 * optional OLED base blackens the background roles of any scheme that isDarkScheme judges dark.
 */
@file:JvmName("ThemeKt")

package com.selritix.ui.theme

import android.os.Build
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private const val DefaultCustomColor = -9444363

/**
 * Milliseconds handed to tween when building the RGB hue value.
 */
private const val RgbCycleMillis = 14000

/**
 * Degrees per hue step: with the 0 to 360 bounds passed in Armsx2Theme, hue / 4 gives steps 0 to
 * 90, at most 91 distinct RGB schemes.
 */
private const val RgbHueStep = 4.0f

/**
 * Base for BlackScheme, OledScheme and every tintedDark preset through copy, and the MaterialYou
 * fallback below API 31, so edits here spread to all of them.
 */
private val NightScheme = darkColorScheme(
    primary = ArmsBlueBright, onPrimary = Color(0xFF07101F), primaryContainer = Color(0xFF183B73), onPrimaryContainer = Color(0xFFD9E7FF),
    secondary = ArmsCyan, onSecondary = Color(0xFF001F25), secondaryContainer = Color(0xFF123944), onSecondaryContainer = Color(0xFFB9F3FF),
    tertiary = ArmsViolet, background = NightBackground, onBackground = NightText, surface = NightSurface, onSurface = NightText,
    surfaceVariant = NightSurfaceRaised, onSurfaceVariant = NightTextMuted, surfaceTint = Color.Transparent, error = Danger,
    outline = NightOutline, outlineVariant = NightOutline, scrim = Color.Black,
)

/**
 * Private and used only for Light and for System mode when the device is not in dark theme; no
 * other scheme is derived from it.
 */
private val DayScheme = lightColorScheme(
    primary = Color(0xFF245DAD), onPrimary = Color.White, primaryContainer = Color(0xFFD8E6FF), onPrimaryContainer = Color(0xFF0A2B58),
    secondary = Color(0xFF087C91), onSecondary = Color.White, secondaryContainer = Color(0xFFCAF3FA), onSecondaryContainer = Color(0xFF00363F),
    tertiary = Color(0xFF5E51B5), background = DayBackground, onBackground = DayText, surface = DaySurface, onSurface = DayText,
    surfaceVariant = DaySurfaceRaised, onSurfaceVariant = DayTextMuted, surfaceTint = Color.Transparent, error = Color(0xFFB3263E),
    outline = DayOutline, outlineVariant = DayOutline, scrim = Color.Black,
)

/**
 * Keeps NightScheme's accents and on-colours and changes only greys, with a 0B0B0B background and
 * 111111 surface rather than pure black.
 */
private val BlackScheme = NightScheme.copy(
    primaryContainer = Color(0xFF242424), onPrimaryContainer = Color(0xFFEAEAEA), secondaryContainer = Color(0xFF1A1A1A),
    background = Color(0xFF0B0B0B), surface = Color(0xFF111111), surfaceVariant = Color(0xFF1B1B1B),
    outline = Color(0xFF333333), outlineVariant = Color(0xFF242424),
)

/**
 * Overrides the same eight roles as BlackScheme with darker values and pure black background and
 * surface; onPrimaryContainer is EAEAEA in both.
 */
private val OledScheme = NightScheme.copy(
    primaryContainer = Color(0xFF1A1A1A), onPrimaryContainer = Color(0xFFEAEAEA), secondaryContainer = Color(0xFF121212),
    background = Color.Black, surface = Color.Black, surfaceVariant = Color(0xFF0E0E0E),
    outline = Color(0xFF262626), outlineVariant = Color(0xFF161616),
)

/**
 * Each tinted preset passes seven colours in tintedDark's order: accent, deep, tint, background,
 * surface, raised, line.
 */
private val PurpleScheme = tintedDark(Color(0xFFC7A6FF), Color(0xFF3A2A63), Color(0xFFEADDFF), Color(0xFF120E1B), Color(0xFF171223), Color(0xFF221A33), Color(0xFF3A3050))

/**
 * Every tinted preset is built once, when the file's top-level values initialise, so picking one
 * at runtime costs no colour work.
 */
private val PinkScheme = tintedDark(Color(0xFFFFA6D2), Color(0xFF63284A), Color(0xFFFFD9E9), Color(0xFF1A0F16), Color(0xFF22141D), Color(0xFF301C29), Color(0xFF4E3241))

private val RedScheme = tintedDark(Color(0xFFFF9A90), Color(0xFF6B2B26), Color(0xFFFFDAD5), Color(0xFF190F0E), Color(0xFF211513), Color(0xFF2F1E1B), Color(0xFF503533))

private val OrangeScheme = tintedDark(Color(0xFFFFB77C), Color(0xFF6A3A15), Color(0xFFFFDCC2), Color(0xFF17110A), Color(0xFF1F1710), Color(0xFF2D2117), Color(0xFF4E3A27))

private val GreenScheme = tintedDark(Color(0xFF8FD98F), Color(0xFF22512A), Color(0xFFCDEFCB), Color(0xFF0D150F), Color(0xFF121C15), Color(0xFF1B291F), Color(0xFF2E4634))

private val TealScheme = tintedDark(Color(0xFF7ED8D0), Color(0xFF174E4A), Color(0xFFC2F1EC), Color(0xFF0A1514), Color(0xFF0F1D1C), Color(0xFF172A28), Color(0xFF2A4644))

/**
 * In each preset, background, surface, raised and line get lighter step by step, as in Cyan's
 * 08151A, 0D1D23, 152A32 and 26454F, giving layered areas of one hue.
 */
private val CyanScheme = tintedDark(Color(0xFF6FE3F5), Color(0xFF104A57), Color(0xFFBEF1FA), Color(0xFF08151A), Color(0xFF0D1D23), Color(0xFF152A32), Color(0xFF26454F))

/**
 * Reads the mode, customColor and oledBase state values, so a preference change recomposes the
 * theme and everything inside content.
 */
@Composable
fun Armsx2Theme(content: @Composable () -> Unit) {
    // Only the MaterialYou branch uses the context, for colour resources and TonalPalette.
    val context = LocalContext.current
    val preferences = ThemePreferences
    // A var because the OLED step may replace the resolved scheme. The when is an expression, so
    // every ThemeMode constant needs a branch here.
    var scheme = when (preferences.mode.value) {
        // isSystemInDarkTheme follows the current configuration, so switching the device's dark
        // mode recomposes this and swaps NightScheme and DayScheme.
        ThemeMode.System -> if (isSystemInDarkTheme()) NightScheme else DayScheme
        // The named system_* colour roles used below exist only from API 34, so API 31 to 33
        // builds the scheme from TonalPalette(context) instead.
        ThemeMode.MaterialYou -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Both MaterialYou levels use the same dark test as System mode to choose between the
            // dark and light resource sets.
            if (isSystemInDarkTheme()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    // context.getColor resolves each resource to an ARGB Int that Color wraps.
                    // Nothing here is remembered, so every role is read again whenever this branch
                    // recomposes.
                    val primary = Color(context.getColor(android.R.color.system_primary_dark))
                    val onPrimary = Color(context.getColor(android.R.color.system_on_primary_dark))
                    val primaryContainer = Color(context.getColor(android.R.color.system_primary_container_dark))
                    val onPrimaryContainer = Color(context.getColor(android.R.color.system_on_primary_container_dark))
                    // Inverse roles come from the opposite mode's resources: inversePrimary reads
                    // the light primary here, inverseSurface and inverseOnSurface the light
                    // surface.
                    val inversePrimary = Color(context.getColor(android.R.color.system_primary_light))
                    // Secondary follows the primary pattern of base, on-colour, container and
                    // on-container, each from its *_dark resource.
                    val secondary = Color(context.getColor(android.R.color.system_secondary_dark))
                    val onSecondary = Color(context.getColor(android.R.color.system_on_secondary_dark))
                    val secondaryContainer = Color(context.getColor(android.R.color.system_secondary_container_dark))
                    val onSecondaryContainer = Color(context.getColor(android.R.color.system_on_secondary_container_dark))
                    // Tertiary's on-colour and container roles are set only here and in the
                    // palette fallbacks. The presets and hue schemes set tertiary alone and keep
                    // NightScheme's other tertiary roles.
                    val tertiary = Color(context.getColor(android.R.color.system_tertiary_dark))
                    val onTertiary = Color(context.getColor(android.R.color.system_on_tertiary_dark))
                    val tertiaryContainer = Color(context.getColor(android.R.color.system_tertiary_container_dark))
                    val onTertiaryContainer = Color(context.getColor(android.R.color.system_on_tertiary_container_dark))
                    // Background and surface come from separate resources here, whereas both
                    // palette fallbacks give them the same tone.
                    val background = Color(context.getColor(android.R.color.system_background_dark))
                    val onBackground = Color(context.getColor(android.R.color.system_on_background_dark))
                    val surface = Color(context.getColor(android.R.color.system_surface_dark))
                    val onSurface = Color(context.getColor(android.R.color.system_on_surface_dark))
                    val surfaceVariant = Color(context.getColor(android.R.color.system_surface_variant_dark))
                    val onSurfaceVariant = Color(context.getColor(android.R.color.system_on_surface_variant_dark))
                    val inverseSurface = Color(context.getColor(android.R.color.system_surface_light))
                    val inverseOnSurface = Color(context.getColor(android.R.color.system_on_surface_light))
                    val outline = Color(context.getColor(android.R.color.system_outline_dark))
                    val outlineVariant = Color(context.getColor(android.R.color.system_outline_variant_dark))
                    // surfaceBright, surfaceDim and the five surfaceContainer tiers are passed by
                    // name below, so the order of these reads does not matter.
                    val surfaceBright = Color(context.getColor(android.R.color.system_surface_bright_dark))
                    val surfaceDim = Color(context.getColor(android.R.color.system_surface_dim_dark))
                    val surfaceContainer = Color(context.getColor(android.R.color.system_surface_container_dark))
                    val surfaceContainerHigh = Color(context.getColor(android.R.color.system_surface_container_high_dark))
                    val surfaceContainerHighest = Color(context.getColor(android.R.color.system_surface_container_highest_dark))
                    val surfaceContainerLow = Color(context.getColor(android.R.color.system_surface_container_low_dark))
                    val surfaceContainerLowest = Color(context.getColor(android.R.color.system_surface_container_lowest_dark))
                    // surfaceTint reads system_primary_dark a second time, error and scrim keep
                    // their defaults, and the *_fixed roles have no dark or light variant, so both
                    // branches read the same ones.
                    darkColorScheme(
                        primary = primary, onPrimary = onPrimary, primaryContainer = primaryContainer, onPrimaryContainer = onPrimaryContainer,
                        inversePrimary = inversePrimary, secondary = secondary, onSecondary = onSecondary, secondaryContainer = secondaryContainer,
                        onSecondaryContainer = onSecondaryContainer, tertiary = tertiary, onTertiary = onTertiary, tertiaryContainer = tertiaryContainer,
                        onTertiaryContainer = onTertiaryContainer, background = background, onBackground = onBackground, surface = surface,
                        onSurface = onSurface, surfaceVariant = surfaceVariant, onSurfaceVariant = onSurfaceVariant,
                        surfaceTint = Color(context.getColor(android.R.color.system_primary_dark)), inverseSurface = inverseSurface,
                        inverseOnSurface = inverseOnSurface, outline = outline, outlineVariant = outlineVariant, surfaceBright = surfaceBright,
                        surfaceContainer = surfaceContainer, surfaceContainerHigh = surfaceContainerHigh, surfaceContainerHighest = surfaceContainerHighest,
                        surfaceContainerLow = surfaceContainerLow, surfaceContainerLowest = surfaceContainerLowest, surfaceDim = surfaceDim,
                        primaryFixed = Color(context.getColor(android.R.color.system_primary_fixed)),
                        primaryFixedDim = Color(context.getColor(android.R.color.system_primary_fixed_dim)),
                        onPrimaryFixed = Color(context.getColor(android.R.color.system_on_primary_fixed)),
                        onPrimaryFixedVariant = Color(context.getColor(android.R.color.system_on_primary_fixed_variant)),
                        secondaryFixed = Color(context.getColor(android.R.color.system_secondary_fixed)),
                        secondaryFixedDim = Color(context.getColor(android.R.color.system_secondary_fixed_dim)),
                        onSecondaryFixed = Color(context.getColor(android.R.color.system_on_secondary_fixed)),
                        onSecondaryFixedVariant = Color(context.getColor(android.R.color.system_on_secondary_fixed_variant)),
                        tertiaryFixed = Color(context.getColor(android.R.color.system_tertiary_fixed)),
                        tertiaryFixedDim = Color(context.getColor(android.R.color.system_tertiary_fixed_dim)),
                        onTertiaryFixed = Color(context.getColor(android.R.color.system_on_tertiary_fixed)),
                        onTertiaryFixedVariant = Color(context.getColor(android.R.color.system_on_tertiary_fixed_variant)),
                    )
                } else {
                    // The light branch picks different palette fields for the same roles, so the
                    // two field lists are not interchangeable.
                    val palette = TonalPalette(context)
                    // Dark fallback tones: accents are 80 on 20, with containers 30 on 90. Every
                    // neutral role comes from neutralVariant: background, surface and surfaceDim
                    // at tone 6, containers from 4 (lowest) to 22 (highest), and surfaceBright at
                    // 24. Unlike the API 34 branch, it sets scrim, to neutralVariant0.
                    darkColorScheme(
                        primary = palette.primary80, onPrimary = palette.primary20, primaryContainer = palette.primary30,
                        onPrimaryContainer = palette.primary90, inversePrimary = palette.primary40, secondary = palette.secondary80,
                        onSecondary = palette.secondary20, secondaryContainer = palette.secondary30, onSecondaryContainer = palette.secondary90,
                        tertiary = palette.tertiary80, onTertiary = palette.tertiary20, tertiaryContainer = palette.tertiary30,
                        onTertiaryContainer = palette.tertiary90, background = palette.neutralVariant6, onBackground = palette.neutralVariant90,
                        surface = palette.neutralVariant6, onSurface = palette.neutralVariant90, surfaceVariant = palette.neutralVariant30,
                        onSurfaceVariant = palette.neutralVariant80, surfaceTint = palette.primary80, inverseSurface = palette.neutralVariant90,
                        inverseOnSurface = palette.neutralVariant20, outline = palette.neutralVariant60, outlineVariant = palette.neutralVariant30,
                        scrim = palette.neutralVariant0, surfaceBright = palette.neutralVariant24, surfaceContainer = palette.neutralVariant12,
                        surfaceContainerHigh = palette.neutralVariant17, surfaceContainerHighest = palette.neutralVariant22,
                        surfaceContainerLow = palette.neutralVariant10, surfaceContainerLowest = palette.neutralVariant4, surfaceDim = palette.neutralVariant6,
                        primaryFixed = palette.primary90, primaryFixedDim = palette.primary80, onPrimaryFixed = palette.primary10,
                        onPrimaryFixedVariant = palette.primary30, secondaryFixed = palette.secondary90, secondaryFixedDim = palette.secondary80,
                        onSecondaryFixed = palette.secondary10, onSecondaryFixedVariant = palette.secondary30, tertiaryFixed = palette.tertiary90,
                        tertiaryFixedDim = palette.tertiary80, onTertiaryFixed = palette.tertiary10, onTertiaryFixedVariant = palette.tertiary30,
                    )
                }
            } else {
                // From API 34, light system colours follow the same one-resource-per-role pattern
                // as the dark branch, using the *_light resources.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    val primary = Color(context.getColor(android.R.color.system_primary_light))
                    val onPrimary = Color(context.getColor(android.R.color.system_on_primary_light))
                    val primaryContainer = Color(context.getColor(android.R.color.system_primary_container_light))
                    val onPrimaryContainer = Color(context.getColor(android.R.color.system_on_primary_container_light))
                    // Mirror of the dark branch: inverse roles read the dark resources.
                    val inversePrimary = Color(context.getColor(android.R.color.system_primary_dark))
                    val secondary = Color(context.getColor(android.R.color.system_secondary_light))
                    val onSecondary = Color(context.getColor(android.R.color.system_on_secondary_light))
                    val secondaryContainer = Color(context.getColor(android.R.color.system_secondary_container_light))
                    val onSecondaryContainer = Color(context.getColor(android.R.color.system_on_secondary_container_light))
                    val tertiary = Color(context.getColor(android.R.color.system_tertiary_light))
                    val onTertiary = Color(context.getColor(android.R.color.system_on_tertiary_light))
                    val tertiaryContainer = Color(context.getColor(android.R.color.system_tertiary_container_light))
                    val onTertiaryContainer = Color(context.getColor(android.R.color.system_on_tertiary_container_light))
                    val background = Color(context.getColor(android.R.color.system_background_light))
                    val onBackground = Color(context.getColor(android.R.color.system_on_background_light))
                    val surface = Color(context.getColor(android.R.color.system_surface_light))
                    val onSurface = Color(context.getColor(android.R.color.system_on_surface_light))
                    val surfaceVariant = Color(context.getColor(android.R.color.system_surface_variant_light))
                    val onSurfaceVariant = Color(context.getColor(android.R.color.system_on_surface_variant_light))
                    val inverseSurface = Color(context.getColor(android.R.color.system_surface_dark))
                    val inverseOnSurface = Color(context.getColor(android.R.color.system_on_surface_dark))
                    val outline = Color(context.getColor(android.R.color.system_outline_light))
                    val outlineVariant = Color(context.getColor(android.R.color.system_outline_variant_light))
                    val surfaceBright = Color(context.getColor(android.R.color.system_surface_bright_light))
                    val surfaceDim = Color(context.getColor(android.R.color.system_surface_dim_light))
                    val surfaceContainer = Color(context.getColor(android.R.color.system_surface_container_light))
                    val surfaceContainerHigh = Color(context.getColor(android.R.color.system_surface_container_high_light))
                    val surfaceContainerHighest = Color(context.getColor(android.R.color.system_surface_container_highest_light))
                    val surfaceContainerLow = Color(context.getColor(android.R.color.system_surface_container_low_light))
                    val surfaceContainerLowest = Color(context.getColor(android.R.color.system_surface_container_lowest_light))
                    // surfaceTint reads system_primary_light a second time, mirroring the dark
                    // branch.
                    lightColorScheme(
                        primary = primary, onPrimary = onPrimary, primaryContainer = primaryContainer, onPrimaryContainer = onPrimaryContainer,
                        inversePrimary = inversePrimary, secondary = secondary, onSecondary = onSecondary, secondaryContainer = secondaryContainer,
                        onSecondaryContainer = onSecondaryContainer, tertiary = tertiary, onTertiary = onTertiary, tertiaryContainer = tertiaryContainer,
                        onTertiaryContainer = onTertiaryContainer, background = background, onBackground = onBackground, surface = surface,
                        onSurface = onSurface, surfaceVariant = surfaceVariant, onSurfaceVariant = onSurfaceVariant,
                        surfaceTint = Color(context.getColor(android.R.color.system_primary_light)), inverseSurface = inverseSurface,
                        inverseOnSurface = inverseOnSurface, outline = outline, outlineVariant = outlineVariant, surfaceBright = surfaceBright,
                        surfaceContainer = surfaceContainer, surfaceContainerHigh = surfaceContainerHigh, surfaceContainerHighest = surfaceContainerHighest,
                        surfaceContainerLow = surfaceContainerLow, surfaceContainerLowest = surfaceContainerLowest, surfaceDim = surfaceDim,
                        primaryFixed = Color(context.getColor(android.R.color.system_primary_fixed)),
                        primaryFixedDim = Color(context.getColor(android.R.color.system_primary_fixed_dim)),
                        onPrimaryFixed = Color(context.getColor(android.R.color.system_on_primary_fixed)),
                        onPrimaryFixedVariant = Color(context.getColor(android.R.color.system_on_primary_fixed_variant)),
                        secondaryFixed = Color(context.getColor(android.R.color.system_secondary_fixed)),
                        secondaryFixedDim = Color(context.getColor(android.R.color.system_secondary_fixed_dim)),
                        onSecondaryFixed = Color(context.getColor(android.R.color.system_on_secondary_fixed)),
                        onSecondaryFixedVariant = Color(context.getColor(android.R.color.system_on_secondary_fixed_variant)),
                        tertiaryFixed = Color(context.getColor(android.R.color.system_tertiary_fixed)),
                        tertiaryFixedDim = Color(context.getColor(android.R.color.system_tertiary_fixed_dim)),
                        onTertiaryFixed = Color(context.getColor(android.R.color.system_on_tertiary_fixed)),
                        onTertiaryFixedVariant = Color(context.getColor(android.R.color.system_on_tertiary_fixed_variant)),
                    )
                } else {
                    // A new TonalPalette is built from the context on every recomposition in this
                    // branch.
                    val palette = TonalPalette(context)
                    // Light fallback tones mirror the dark ones: accents are 40 on 100, with
                    // containers 90 on 10. Background, surface and surfaceBright sit at
                    // neutralVariant98, containers run from 100 (lowest) to 90 (highest), and
                    // surfaceDim is 87. The fixed roles use the same tones as the dark fallback:
                    // 90, 80, 10 and 30.
                    lightColorScheme(
                        primary = palette.primary40, onPrimary = palette.primary100, primaryContainer = palette.primary90,
                        onPrimaryContainer = palette.primary10, inversePrimary = palette.primary80, secondary = palette.secondary40,
                        onSecondary = palette.secondary100, secondaryContainer = palette.secondary90, onSecondaryContainer = palette.secondary10,
                        tertiary = palette.tertiary40, onTertiary = palette.tertiary100, tertiaryContainer = palette.tertiary90,
                        onTertiaryContainer = palette.tertiary10, background = palette.neutralVariant98, onBackground = palette.neutralVariant10,
                        surface = palette.neutralVariant98, onSurface = palette.neutralVariant10, surfaceVariant = palette.neutralVariant90,
                        onSurfaceVariant = palette.neutralVariant30, surfaceTint = palette.primary40, inverseSurface = palette.neutralVariant20,
                        inverseOnSurface = palette.neutralVariant95, outline = palette.neutralVariant50, outlineVariant = palette.neutralVariant80,
                        scrim = palette.neutralVariant0, surfaceBright = palette.neutralVariant98, surfaceContainer = palette.neutralVariant94,
                        surfaceContainerHigh = palette.neutralVariant92, surfaceContainerHighest = palette.neutralVariant90,
                        surfaceContainerLow = palette.neutralVariant96, surfaceContainerLowest = palette.neutralVariant100, surfaceDim = palette.neutralVariant87,
                        primaryFixed = palette.primary90, primaryFixedDim = palette.primary80, onPrimaryFixed = palette.primary10,
                        onPrimaryFixedVariant = palette.primary30, secondaryFixed = palette.secondary90, secondaryFixedDim = palette.secondary80,
                        onSecondaryFixed = palette.secondary10, onSecondaryFixedVariant = palette.secondary30, tertiaryFixed = palette.tertiary90,
                        tertiaryFixedDim = palette.tertiary80, onTertiaryFixed = palette.tertiary10, onTertiaryFixedVariant = palette.tertiary30,
                    )
                }
            }
        } else {
            // Below API 31 MaterialYou gets NightScheme even when isSystemInDarkTheme() is false.
            NightScheme
        }
        // Blue and a dark System mode share the same scheme object.
        ThemeMode.Blue -> NightScheme
        // Each preset branch returns the same top-level object on every composition.
        ThemeMode.Light -> DayScheme
        // With oledBase on, Black and Oled end up with the same five background values from
        // withOledBase; only their container colours still differ.
        ThemeMode.Black -> BlackScheme
        ThemeMode.Oled -> OledScheme
        // Tinted presets still pass through the OLED step. Purple's 120E1B background scores about
        // 0.066 in isDarkScheme, well under 0.5, so oledBase turns its background black while its
        // purple accents stay.
        ThemeMode.Purple -> PurpleScheme
        ThemeMode.Pink -> PinkScheme
        ThemeMode.Red -> RedScheme
        ThemeMode.Orange -> OrangeScheme
        ThemeMode.Green -> GreenScheme
        ThemeMode.Teal -> TealScheme
        ThemeMode.Cyan -> CyanScheme
        // Not remembered, so customScheme runs again on every recomposition.
        ThemeMode.Custom -> customScheme(preferences.customColor.value)
        // Custom and Rgb both end in hueScheme, so both yield tinted dark schemes whatever colour
        // or hue goes in.
        ThemeMode.Rgb -> {
            // The infinite transition exists only while this branch is composed, so leaving Rgb
            // mode drops it and returning restarts from hue 0. At 14000 ms for 0 to 360 degrees,
            // each 4-degree step lasts about 156 ms.
            val hue = rememberInfiniteTransition().animateFloat(0.0f, 360.0f, infiniteRepeatable(tween(RgbCycleMillis, easing = LinearEasing))).value / RgbHueStep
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
        // With CyanScheme, for example, the result is Cyan's accents and containers over pure
        // black, with its 26454F line swapped for 262626.
        scheme = withOledBase(scheme)
    }
    // Only colours vary with the mode: typography is always ArmsTypography and shapes are
    // MaterialTheme's default.
    MaterialTheme(colorScheme = scheme, typography = ArmsTypography, content = content)
}

/**
 * Color.colorToHSV ignores alpha, so only hue, saturation and value of the picked colour matter;
 * the hue passes through unchanged while saturation and value go through coerceIn with bounds 0.35
 * to 0.95 and 0.78 to 1.0.
 */
private fun customScheme(pickedArgb: Int): ColorScheme {
    val hsv = FloatArray(3)
    // colorToHSV fills hsv with hue in degrees from 0 to 360, and saturation and value from 0 to
    // 1.
    android.graphics.Color.colorToHSV(pickedArgb, hsv)
    // A picked pure red gives hue 0, saturation 1 and value 1. Saturation is clamped to 0.95,
    // value stays 1, and hueScheme later caps the accent at 0.72. A grey with saturation 0 and
    // value 0.2 becomes 0.35 and 0.78, so every pick yields a visibly tinted scheme.
    return hueScheme(hsv[0], hsv[1].coerceIn(0.35f, 0.95f), hsv[2].coerceIn(0.78f, 1.0f))
}

/**
 * Only the accent uses bright; every other colour has a fixed value, so the Custom value clamp
 * affects the accent alone. For the Rgb mode's sat of 0.62, the accent keeps 0.62 because it is
 * under the cap.
 */
private fun hueScheme(h: Float, sat: Float, bright: Float): ColorScheme {
    // Caps the accent saturation at 0.72; e.g. sat 0.9 gives accent 0.72, deep 0.675 and
    // background 0.315.
    val satStrong = if (sat > 0.72f) 0.72f else sat
    val accent = shade(h, satStrong, bright)
    // Goes to both container roles in tintedDark.
    val accentDeep = shade(h, sat * 0.75f, 0.34f)
    // A light, weakly saturated tint used as the on-colour of those containers.
    val accentTint = shade(h, sat * 0.3f, 0.94f)
    // Background, surface, raised and line rise in value (0.085, 0.115, 0.17, 0.32) to give
    // layered greys of the same hue. For example, Rgb's sat of 0.62 gives the background a
    // saturation of 0.217.
    val bg = shade(h, sat * 0.35f, 0.085f)
    val surface = shade(h, sat * 0.32f, 0.115f)
    val raised = shade(h, sat * 0.3f, 0.17f)
    val line = shade(h, sat * 0.3f, 0.32f)
    // Arguments are positional and must follow tintedDark's parameter order.
    return tintedDark(accent, accentDeep, accentTint, bg, surface, raised, line)
}

/**
 * Color.HSVToColor returns an opaque colour; s and v pass through coerceIn with bounds 0 to 1 first.
 */
private fun shade(h: Float, s: Float, v: Float) =
    Color(android.graphics.Color.HSVToColor(floatArrayOf(h, s.coerceIn(0.0f, 1.0f), v.coerceIn(0.0f, 1.0f))))

// Perceived luminance of the scheme's background.
private fun isDarkScheme(scheme: ColorScheme): Boolean {
    // Weights 0.299, 0.587 and 0.114 are the Rec. 601 luma weights; pure red scores 0.299 and
    // counts as dark, while mid grey at exactly 0.5 does not, since the test is strict.
    return ((0.299f * scheme.background.red) + (0.587f * scheme.background.green)) + (0.114f * scheme.background.blue) < 0.5f
}

/**
 * Same colours go to several positions: accent three times, deep and tint twice each, line twice;
 * onPrimary and onSecondary are Color(0xFF0B0B12) for every tint.
 */
private fun tintedDark(accent: Color, accentDeep: Color, accentTint: Color, bg: Color, surface: Color, raised: Color, line: Color): ColorScheme {
    // Roles not passed here keep NightScheme's values, such as onBackground, onSurface,
    // onSurfaceVariant, error, scrim and the transparent surfaceTint. Every tinted scheme
    // therefore shares NightScheme's text colours.
    return NightScheme.copy(
        primary = accent, onPrimary = Color(0xFF0B0B12), primaryContainer = accentDeep, onPrimaryContainer = accentTint,
        secondary = accent, onSecondary = Color(0xFF0B0B12), secondaryContainer = accentDeep, onSecondaryContainer = accentTint,
        tertiary = accent, background = bg, surface = surface, surfaceVariant = raised, outline = line, outlineVariant = line,
    )
}

/**
 * The last five overrides match OledScheme's, so an OLED base looks the same as the Oled preset;
 * change both together.
 */
private fun withOledBase(scheme: ColorScheme): ColorScheme {
    // Only background roles change; primary, secondary, tertiary and their containers keep the
    // incoming scheme's values.
    return scheme.copy(
        background = Color.Black, surface = Color.Black, surfaceVariant = Color(0xFF0E0E0E),
        outline = Color(0xFF262626), outlineVariant = Color(0xFF161616),
    )
}
