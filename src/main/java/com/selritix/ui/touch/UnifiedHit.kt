package com.selritix.ui.touch

/**
 * This class is private at top level, so it is visible only within this file.
 */
private data class UnifiedHit(val id: TouchButtonId, val cx: Float, val cy: Float, val radius: Float)
