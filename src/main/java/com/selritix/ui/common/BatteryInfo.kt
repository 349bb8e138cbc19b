package com.selritix.ui.common

/**
 * Battery level and charging state, plus the estimated minutes remaining when known.
 */
private data class BatteryInfo(val percent: Int, val charging: Boolean, val minutesRemaining: Long?)
