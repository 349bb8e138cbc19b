package com.selritix.ui.touch

/**
 * A button's round hit area in overlay pixels: its centre and radius.
 */
internal data class UnifiedHit(val id: TouchButtonId, val cx: Float, val cy: Float, val radius: Float)
