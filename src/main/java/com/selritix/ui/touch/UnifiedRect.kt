package com.selritix.ui.touch

/**
 * A rectangle in overlay pixels.
 */
internal data class UnifiedRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
