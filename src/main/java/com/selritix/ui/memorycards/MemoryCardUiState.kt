/*
 * Single immutable state for the memory card screen.
 */
package com.selritix.ui.memorycards

/**
 * The defaults start in loading with no slots.
 */
data class MemoryCardUiState(
    val slots: List<MemoryCardSlot> = emptyList(),
    val directory: String = "",
    val loading: Boolean = true,
    val busy: Boolean = false,
    val error: String? = null,
    val message: String? = null
)
