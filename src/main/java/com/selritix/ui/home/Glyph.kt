/*
 * Immutable value holding a position, an integer kind and a scale.
 */
package com.selritix.ui.home

internal data class Glyph(val x: Float, val y: Float, val kind: Int, val scale: Float)
