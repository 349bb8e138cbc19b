/*
 * Snapshot the BIOS screen renders, including list, progress, error and per-game override.
 */
package com.selritix.ui.bios

data class BiosManagerUiState(
    val items: List<InstalledBios> = emptyList(),
    val busy: Boolean = false,
    val error: String? = null,
    val gameKey: String? = null,
    val perGameBios: String? = null,
)
