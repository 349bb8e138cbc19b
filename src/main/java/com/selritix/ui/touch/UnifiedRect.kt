package com.selritix.ui.touch

/**
 * This class is private at top level, so it is visible only within this file.
 */
private data class UnifiedRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
