/*
 * Fixed ARGB palette: accent blues, cyan and violet; matching Night and Day sets of background,
 * surface, raised surface, outline, text and muted text; and success, warning and danger tones.
 * The JvmName annotation fixes the class name that Java sees as ColorKt.
 */
@file:JvmName("ColorKt")

package com.selritix.ui.theme

import androidx.compose.ui.graphics.Color

val ArmsBlue = Color(0xFF4C8DFF)
val ArmsBlueBright = Color(0xFF73A8FF)
val ArmsCyan = Color(0xFF48D7F0)
val ArmsViolet = Color(0xFF8B7CFF)

/* ---- Backgrounds, surfaces, text ----------------------------------- */
val NightBackground = Color(0xFF0A1C36)
val NightSurface = Color(0xFF13284A)
val NightSurfaceRaised = Color(0xFF1A3357)
val NightOutline = Color(0xFF2F4E76)
val NightText = Color(0xFFF2F6FF)
val NightTextMuted = Color(0xFF9BAAC0)

val DayBackground = Color(0xFFF4F7FC)
val DaySurface = Color(0xFFFFFFFF)
val DaySurfaceRaised = Color(0xFFEAF0F9)
val DayOutline = Color(0xFFC7D3E4)
val DayText = Color(0xFF111722)
val DayTextMuted = Color(0xFF53647B)

/* ---- Feedback ------------------------------------------------------ */
val Success = Color(0xFF51D79A)
val Warning = Color(0xFFFFC857)
val Danger = Color(0xFFFF6B7A)
