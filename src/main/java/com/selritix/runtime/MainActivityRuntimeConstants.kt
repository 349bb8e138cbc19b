/*
 * Tuning constants for the runtime: navigation bar scrims as ARGB ints, stick, trigger and hat
 * thresholds as float axis values, and repeat, suppression, release and combo timings in
 * milliseconds.
 */
package com.selritix.runtime

/**
 * Top byte is alpha over black: 0x04 is about 1.6% opacity, and the dark scrim's 0x0A about 3.9%.
 */
internal const val LIGHT_NAVIGATION_BAR_SCRIM = 0x04000000

internal const val DARK_NAVIGATION_BAR_SCRIM = 0x0A000000

internal const val STICK_DIGITAL_THRESHOLD = 0.5f

internal const val NAV_REPEAT_INITIAL_MS = 340L

internal const val NAV_REPEAT_INTERVAL_MS = 110L

internal const val UI_NAV_DEAD = 0.20f

internal const val UI_NAV_DOMINANCE = 1.35f

internal const val UI_NAV_RELEASE_DEAD = 0.06f

internal const val UI_KEY_AXIS_SUPPRESS_MS = 220L

internal const val UI_HAT_DEAD = 0.5f

internal const val UI_OVERLAY_RELEASE_MS = 80L

internal const val STICK_DEAD = 0.15f

internal const val TRIGGER_DEAD = 0.06f

internal const val STICK_CROSS_GATE = 0.15f

internal const val COMBO_MIN_GAP_MS = 40L
