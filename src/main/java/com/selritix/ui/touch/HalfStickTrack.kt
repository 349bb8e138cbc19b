/*
 * Pairs a fixed side flag and origin offset with the mutable last StickEmit.
 */
package com.selritix.ui.touch

import androidx.compose.ui.geometry.Offset

internal class HalfStickTrack(val leftHalf: Boolean, val origin: Offset) {
    var last: StickEmit = StickEmit()
}
